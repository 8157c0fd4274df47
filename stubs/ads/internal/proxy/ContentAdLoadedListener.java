// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.RemoteException;

public interface ContentAdLoadedListener extends ContentAdListener {
    void onContentAdLoaded(ContentAd contentAd) throws RemoteException;
}
