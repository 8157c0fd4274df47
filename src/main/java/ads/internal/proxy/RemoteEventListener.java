/*
 * A binder listener that receives EventData; each delivery may throw RemoteException.
 */
package ads.internal.proxy;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;

@Hide
public interface RemoteEventListener extends IInterface {
    void onEvent(EventData event) throws RemoteException;
}
