/*
 * Collects configuration for a native ad load, then build() passes everything to a new
 * AdRequestHandler. Context, ad unit id, request, settings and mediator are fixed at construction.
 * Listeners and options may be set in any order before build, and they stay null if never set.
 * Each custom template stores its listener and its click listener under the same id in two
 * parallel maps.
 */
package ads.nativead.internal;

import android.content.Context;
import android.text.TextUtils;

import ads.internal.proxy.AdListener;
import ads.internal.proxy.AdRequest;
import ads.internal.proxy.AdSettings;
import ads.internal.proxy.AppInstallAdListener;
import ads.internal.proxy.ContentAdListener;
import ads.internal.proxy.NativeAdBase;
import ads.internal.proxy.NativeAdBuilderCore;
import ads.internal.proxy.NativeAdOptions;
import ads.internal.proxy.NativeTemplateListener;
import ads.internal.proxy.TemplateClickListener;
import ads.internal.proxy.VideoOptions;
import ads.internal.proxy.KeepClass;

import com.google.android.gms.common.internal.Hide;

import androidx.collection.SimpleArrayMap;

@KeepClass
@Hide
public final class NativeAdBuilder extends NativeAdBuilderCore {
    public final AdMediator adMediator;

    public AppInstallAdListener appInstallListener;
    public ContentAdListener contentListener;
    public AdListener adListener;

    /**
     * Both maps are keyed by template id and filled together by addCustomTemplate. Reusing an id
     * replaces both entries.
     */
    public SimpleArrayMap<String, TemplateClickListener> templateClickListeners;
    public SimpleArrayMap<String, NativeTemplateListener> templateListeners;

    public final AdRequest adRequest;
    public final String adUnitId;
    public final AdSettings settings;

    public VideoOptions videoOptions;
    public NativeAdOptions nativeAdOptions;
    public final Context context;

    public NativeAdBuilder(Context context, String adUnitId, AdRequest adRequest, AdSettings settings, AdMediator adMediator) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.settings = settings;
        // The maps are created here so that addCustomTemplate works before build without null
        // checks.
        templateListeners = new SimpleArrayMap<>();
        templateClickListeners = new SimpleArrayMap<>();
        this.adMediator = adMediator;
    }

    @Override
    public final NativeAdBase build() {
        // Each call creates a new handler from the current field values, and any unset listener or
        // option is passed as null.
        return new AdRequestHandler(context, adUnitId, adRequest, settings, adListener, appInstallListener, nativeAdOptions, contentListener, templateListeners, templateClickListeners, videoOptions, null, adMediator, null, null);
    }

    @Override
    public final void addCustomTemplate(String templateId, NativeTemplateListener templateListener, TemplateClickListener clickListener) {
        // TextUtils.isEmpty rejects both a null id and an empty id. The two listeners are not
        // checked and may be null.
        if (TextUtils.isEmpty(templateId)) {
            throw new IllegalArgumentException("Custom template ID for native custom template ad is empty. Please provide a valid template id.");
        }
        templateListeners.put(templateId, templateListener);
        templateClickListeners.put(templateId, clickListener);
    }

    /**
     * This setter and the ones below only store their value, which takes effect at the next
     * build(). A later call replaces an earlier value.
     */
    @Override
    public final void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public final void setAppInstallAdListener(AppInstallAdListener listener) {
        appInstallListener = listener;
    }

    @Override
    public final void setContentAdListener(ContentAdListener listener) {
        contentListener = listener;
    }

    @Override
    public final void setNativeAdOptions(NativeAdOptions options) {
        nativeAdOptions = options;
    }

    @Override
    public final void setVideoOptions(VideoOptions options) {
        videoOptions = options;
    }
}
