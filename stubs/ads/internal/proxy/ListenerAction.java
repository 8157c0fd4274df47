// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.RemoteException;

public interface ListenerAction {
    default void reportError(ListenerHolder holder) throws RemoteException {
    }

    default void apply(ListenerEvent event) throws RemoteException {
    }
}
