/*
 * Runnable that delivers a loaded content ad to the content listener on the loader's host. A
 * RemoteException is logged rather than rethrown.
 */
package ads.nativead.internal;

import android.os.RemoteException;

import ads.common.AdLog;
import ads.internal.proxy.ContentAd;
import ads.internal.proxy.ContentAdListener;
import ads.internal.proxy.ContentAdLoadedListener;

public final class ContentAdNotifier implements Runnable {

    public ContentAd contentAd;
    public AdLoaderBase loader;

    public ContentAdNotifier(AdLoaderBase adLoader, ContentAd ad) {
        loader = adLoader;
        contentAd = ad;
    }

    @Override
    public final void run() {
        try {
            // The loader must be an AdHost. A null listener means the ad is dropped without
            // notice.
            ContentAdListener listener = ((AdHost) loader).listeners.contentListener;
            if (listener != null) {
                ((ContentAdLoadedListener) listener).onContentAdLoaded(contentAd);
            }
        } catch (RemoteException e) {
            AdLog.error("Could not call OnContentAdLoadedListener.onContentAdLoaded().", e);
        }
    }
}
