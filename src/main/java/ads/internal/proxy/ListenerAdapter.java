/*
 * Delivers its stored EventData to the listener carried by an event, and does nothing when the
 * event has no listener. A RemoteException from the listener propagates.
 */
package ads.internal.proxy;

import android.os.RemoteException;

public final class ListenerAdapter implements ListenerAction {
    public ListenerAdapter(EventData callback) {
        this.callback = callback;
    }

    public final void apply(ListenerEvent event) throws RemoteException {
        RemoteEventListener listener = event.listener;
        if (listener != null) {
            listener.onEvent(this.callback);
        }
    }

    public EventData callback;
}
