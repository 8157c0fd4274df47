/*
 * A binder interface that takes a LoadRequest together with an IObjectWrapper; a failed
 * cross-process call throws RemoteException.
 */
package ads.internal.proxy;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.IObjectWrapper;

@Hide
public interface RemoteLoader extends IInterface {
    void onLoad(LoadRequest request, IObjectWrapper objectWrapper) throws RemoteException;
}
