package app.listeners;

import android.os.Bundle;

import com.zaldevo.simplistic.utils.FirebaseListenerHandler;
import com.google.firebase.database.DatabaseReference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.firebase.PartnerListenerWrapper;

/**
 * Holds a FirebaseListenerHandler from onCreate to onDestroy. Every helper does nothing while the
 * handler is null.
 */
public class BaseFirebaseActivity extends AppCompatActivity {

    public FirebaseListenerHandler listenerHandler;


    /**
     * The listener is wrapped in a PartnerListenerWrapper tagged with Lifecycle.State.INITIALIZED
     * and the key.
     */
    public final void addInitializedListener(DatabaseReference key, b.e.c.s.u listener) {
        if (listenerHandler != null) {
            listenerHandler.addChildListener(key, new PartnerListenerWrapper(
                    listenerHandler, listener, Lifecycle.State.INITIALIZED, key), null, true);

        }
    }

    public final void addInitializedListenerWithOptions(DatabaseReference key, b.e.c.s.u listener, b.e.c.s.p options) {
        if (listenerHandler != null) {
            listenerHandler.addChildListener(key, new PartnerListenerWrapper(
                    listenerHandler, listener, Lifecycle.State.INITIALIZED, key), options, true);

        }
    }

    public final void addListener(DatabaseReference key, b.e.c.s.u listener) {
        if (listenerHandler != null) {
            listenerHandler.addChildListener(key, listener, null, false);
        }
    }


    public final void removeListener(DatabaseReference key, b.e.c.s.b_2 listener) {
        if (listenerHandler != null) {
            // Drops the key from the INITIALIZED map. The containsKey check keeps get() from
            // returning null here.
            if (listenerHandler.valueListeners.containsKey(Lifecycle.State.INITIALIZED)) {
                listenerHandler.valueListeners.get(Lifecycle.State.INITIALIZED).remove(key);
            }

            // Detaching from the reference happens even when the INITIALIZED map has no entry.
            key.removeEventListener(listener);
        }
    }


    public final void attachListener(DatabaseReference key, b.e.c.s.b_2 listener) {
        if (listenerHandler != null) {
           listenerHandler.addValueListener(key, listener, null);

        }
    }

    public final void attachListenerWithOptions(DatabaseReference key, b.e.c.s.b_2 listener, b.e.c.s.p options) {
        if (listenerHandler != null) {
            listenerHandler.addValueListener(key, listener, options);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the handler already exists for any registration made
        // while the activity is created.
        listenerHandler = new FirebaseListenerHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after super.onDestroy, so later helper calls do nothing.
        listenerHandler = null;
    }
}
