package app.firebase;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zaldevo.simplistic.utils.FirebaseListenerHandler;

/**
 * A one-shot read: once fired, it drops its reference from the handler's registry, so the same
 * reference can be read again, then forwards to the wrapped listener.
 */
public final class PartnerListenerWrapper implements ValueEventListener {

    public final FirebaseListenerHandler handler;
    public final ValueEventListener listener;
    public final Lifecycle.State state;
    public final DatabaseReference key;

    public PartnerListenerWrapper(FirebaseListenerHandler handler, ValueEventListener listener,
                                  Lifecycle.State state, DatabaseReference key) {
        this.handler = handler;
        this.listener = listener;
        this.state = state;
        this.key = key;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        handler.valueListeners.get(state).remove(key);
        listener.onDataChange(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        handler.valueListeners.get(state).remove(key);
        listener.onCancelled(error);
    }
}
