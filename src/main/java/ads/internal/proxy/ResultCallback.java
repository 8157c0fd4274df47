/*
 * Binder interface with one method, sendCallback, which takes a CallbackRequest and a
 * CallbackListener and may throw RemoteException.
 */
package ads.internal.proxy;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;

@Hide
public interface ResultCallback extends IInterface {
    void sendCallback(CallbackRequest request, CallbackListener listener) throws RemoteException;
}
