package ads.internal.proxy;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import ads.dynamic.WrappedObject;

import com.google.android.gms.common.internal.Hide;

/**
 * Binder interface exposing an image's wrapped content, URI and aspect ratio.
 */
@Hide
public interface RemoteMediaInfo extends IInterface {
    WrappedObject getWrapper() throws RemoteException;

    Uri getUri() throws RemoteException;

    double getAspectRatio() throws RemoteException;
}
