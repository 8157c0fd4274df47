/*
 * Runnable that delivers a loaded app install ad to the listener registered on the loader's host.
 * A failed remote call is logged instead of propagated.
 */
package ads.nativead.internal;

import android.os.RemoteException;

import ads.common.AdLog;
import ads.internal.proxy.AppInstallAd;
import ads.internal.proxy.AppInstallAdListener;
import ads.internal.proxy.AppInstallAdLoadedListener;

public final class AppInstallAdNotifier implements Runnable {
    public AppInstallAd appInstallAd;
    public AdLoaderBase loader;

    public AppInstallAdNotifier(AdLoaderBase adLoader, AppInstallAd ad) {
        loader = adLoader;
        appInstallAd = ad;
    }

    @Override
    public final void run() {
        try {
            // The loader must be an AdHost. If no app install listener is set, the ad is dropped
            // without any notice.
            AppInstallAdListener listener = ((AdHost) loader).listeners.appInstallListener;
            if (listener != null) {
                ((AppInstallAdLoadedListener) listener).onAppInstallAdLoaded(appInstallAd);
            }
        } catch (RemoteException e) {
            // A RemoteException from the listener call is logged and swallowed, so the posting
            // thread keeps running.
            AdLog.error("Could not call OnAppInstallAdLoadedListener.onAppInstallAdLoaded().", e);
        }
    }
}
