/*
 * ListenerAction that forwards a fixed error code to a holder's error listener, doing nothing when
 * the holder has none.
 */
package ads.internal.proxy;

import android.os.RemoteException;

public final class ErrorCodeListener implements ListenerAction {

    public int errorCode;

    public ErrorCodeListener(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final void reportError(ListenerHolder holder) throws RemoteException {
        // Read once into a local so the null check and the call use the same reference.
        ErrorListener errorListener = holder.errorListener;
        if (errorListener != null) {
            errorListener.onError(this.errorCode);
        }
    }
}
