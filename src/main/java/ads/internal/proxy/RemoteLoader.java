package ads.internal.proxy;

import android.os.IInterface;
import android.os.RemoteException;

import ads.dynamic.WrappedObject;

import com.google.android.gms.common.internal.Hide;

@Hide
public interface RemoteLoader extends IInterface {
    /**
     * Binder call that delivers a load request together with a wrapped object.
     */
    void onLoad(LoadRequest request, WrappedObject objectWrapper) throws RemoteException;
}
