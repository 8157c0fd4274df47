// Stand-in for the ad SDK's internal type.
package ads.nativead.internal;

import android.content.Context;

import ads.internal.proxy.AdListener;
import ads.internal.proxy.AdRequest;
import ads.internal.proxy.AdRequestParcel;
import ads.internal.proxy.AdSettings;
import ads.internal.proxy.AppInstallAdListener;
import ads.internal.proxy.ContentAdListener;
import ads.internal.proxy.NativeAdBase;
import ads.internal.proxy.NativeAdOptions;
import ads.internal.proxy.NativeTemplateListener;
import ads.internal.proxy.TemplateClickListener;
import ads.internal.proxy.VideoOptions;

import androidx.collection.SimpleArrayMap;

public class AdRequestHandler implements NativeAdBase {
    public final Object lock = new Object();
    public AdRequestManager manager;
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final AdSettings settings;
    public final AdListener adListener;
    public final AppInstallAdListener appInstallListener;
    public final NativeAdOptions nativeAdOptions;
    public final ContentAdListener contentListener;
    public final SimpleArrayMap<String, NativeTemplateListener> templateListeners;
    public final SimpleArrayMap<String, TemplateClickListener> templateClickListeners;
    public final VideoOptions videoOptions;
    public final AdMediator adMediator;

    public AdRequestHandler(Context context, String adUnitId, AdRequest adRequest, AdSettings settings, AdListener adListener, AppInstallAdListener appInstallListener, NativeAdOptions nativeAdOptions, ContentAdListener contentListener, SimpleArrayMap<String, NativeTemplateListener> templateListeners, SimpleArrayMap<String, TemplateClickListener> templateClickListeners, VideoOptions videoOptions, Object extra1, AdMediator adMediator, Object extra2, Object extra3) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.settings = settings;
        this.adListener = adListener;
        this.appInstallListener = appInstallListener;
        this.nativeAdOptions = nativeAdOptions;
        this.contentListener = contentListener;
        this.templateListeners = templateListeners;
        this.templateClickListeners = templateClickListeners;
        this.videoOptions = videoOptions;
        this.adMediator = adMediator;
    }

    public void performRequest(AdRequestParcel request, int attempt) {
    }

    public void loadAd(AdRequestParcel request) {
    }
}
