// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class TemplateAd {
    public final RemoteTemplateAd remoteAd;

    public TemplateAd(RemoteTemplateAd remoteAd) {
        this.remoteAd = remoteAd;
    }

    public static TemplateAd from(RemoteTemplateAd remoteAd) {
        return new TemplateAd(remoteAd);
    }
}
