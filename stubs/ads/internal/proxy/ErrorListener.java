// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.RemoteException;

public interface ErrorListener {
    void onError(int errorCode) throws RemoteException;
}
