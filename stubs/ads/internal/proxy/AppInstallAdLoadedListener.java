// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.RemoteException;

public interface AppInstallAdLoadedListener extends AppInstallAdListener {
    void onAppInstallAdLoaded(AppInstallAd appInstallAd) throws RemoteException;
}
