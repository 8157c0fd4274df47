// Stand-in for the ad SDK's internal type.
package ads.nativead.internal;

import ads.internal.proxy.AdRequestParcel;
import ads.internal.proxy.AppInstallAdListener;
import ads.internal.proxy.ContentAdListener;

public abstract class AdHost extends AdLoaderBase {
    public Refresher refresher;
    public final Listeners listeners = new Listeners();

    public abstract boolean isVisible(AdRequestParcel request);

    public abstract void refreshAd(AdRequestParcel request);

    public interface Refresher {
        void schedule(AdRequestParcel request, long delayMillis);
    }

    public static class Listeners {
        public AppInstallAdListener appInstallListener;
        public ContentAdListener contentListener;
    }
}
