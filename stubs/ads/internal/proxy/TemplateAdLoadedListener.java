// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public abstract class TemplateAdLoadedListener {
    public abstract void onNativeAdLoaded(RemoteTemplateAd remoteAd, String str);
}
