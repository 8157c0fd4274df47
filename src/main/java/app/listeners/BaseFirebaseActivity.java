/*
 * Activity base that owns a FirebaseListenerHandler for its lifetime and routes value and child
 * listener registration through it. The handler is built in onCreate and cleared after onDestroy,
 * and every helper does nothing while it is null, so calls outside that window are dropped. Value
 * listeners added as initialized are wrapped in PartnerListenerWrapper with the INITIALIZED state
 * and passed with the flag true; plain ones go straight through with false.
 */
package app.listeners;

import android.os.Bundle;

import com.zaldevo.simplistic.utils.FirebaseListenerHandler;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.firebase.PartnerListenerWrapper;

public class BaseFirebaseActivity extends AppCompatActivity {

    public FirebaseListenerHandler listenerHandler;


    public final void addInitializedListener(DatabaseReference key, ValueEventListener listener) {
        if (listenerHandler != null) {
            listenerHandler.addValueListener(key, new PartnerListenerWrapper(
                    listenerHandler, listener, Lifecycle.State.INITIALIZED, key), null, true);

        }
    }

    public final void addInitializedListenerWithOptions(DatabaseReference key, ValueEventListener listener, Query options) {
        if (listenerHandler != null) {
            listenerHandler.addValueListener(key, new PartnerListenerWrapper(
                    listenerHandler, listener, Lifecycle.State.INITIALIZED, key), options, true);

        }
    }

    public final void addListener(DatabaseReference key, ValueEventListener listener) {
        if (listenerHandler != null) {
            listenerHandler.addValueListener(key, listener, null, false);
        }
    }


    /**
     * Removes the key from the handler's INITIALIZED child-listener bucket, if that bucket exists,
     * then detaches the listener from the reference itself.
     */
    public final void removeListener(DatabaseReference key, ChildEventListener listener) {
        if (listenerHandler != null) {
            if (listenerHandler.childListeners.containsKey(Lifecycle.State.INITIALIZED)) {
                listenerHandler.childListeners.get(Lifecycle.State.INITIALIZED).remove(key);
            }

            key.removeEventListener(listener);
        }
    }


    public final void attachListener(DatabaseReference key, ChildEventListener listener) {
        if (listenerHandler != null) {
           listenerHandler.addChildListener(key, listener, null);

        }
    }

    public final void attachListenerWithOptions(DatabaseReference key, ChildEventListener listener, Query options) {
        if (listenerHandler != null) {
            listenerHandler.addChildListener(key, listener, options);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is set before super.onCreate, so any helper reached from within the base
        // setup finds a handler instead of being skipped.
        listenerHandler = new FirebaseListenerHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, every helper becomes a no-op through its null check.
        listenerHandler = null;
    }
}
