/*
 * A binder view of a media item that exposes its wrapped object, its URI and its aspect ratio;
 * each call may throw RemoteException.
 */
package ads.internal.proxy;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.IObjectWrapper;

@Hide
public interface RemoteMediaInfo extends IInterface {
    IObjectWrapper getWrapper() throws RemoteException;

    Uri getUri() throws RemoteException;

    double getAspectRatio() throws RemoteException;
}
