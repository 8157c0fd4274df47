// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public abstract class NativeAdBuilderCore {
    public abstract NativeAdBase build();

    public abstract void addCustomTemplate(String templateId, NativeTemplateListener templateListener, TemplateClickListener clickListener);

    public abstract void setAdListener(AdListener listener);

    public abstract void setAppInstallAdListener(AppInstallAdListener listener);

    public abstract void setContentAdListener(ContentAdListener listener);

    public abstract void setNativeAdOptions(NativeAdOptions options);

    public abstract void setVideoOptions(VideoOptions options);
}
