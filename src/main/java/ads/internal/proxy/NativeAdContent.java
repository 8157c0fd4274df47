/*
 * Holds the fields of a loaded custom native ad and exposes them through the CustomNativeAd
 * interface. The constructor stores its arguments in public fields. getCustomText always returns
 * an empty string, and getType always returns the constant "6". The event listener is the only
 * field written under a lock.
 */
package ads.internal.proxy;

import android.view.View;

import ads.internal.wrapper.ObjectWrapper;

import com.google.android.gms.common.internal.Hide;

import java.util.List;

@SdkComponent
@Hide
public final class NativeAdContent extends CustomNativeAdBinder implements CustomNativeAd {

    public String title;

    public List<AdImage> images;
    public String description;
    public AdIcon icon;
    public String actionLabel;
    public String sourceName;

    public double rating;
    public String storeName;
    public String priceText;
    public AdChoicesInfo choicesInfo;
    public VideoController videoController;
    public View adView;
    public ObjectWrapper wrapper;
    /**
     * A fresh lock is made for each instance at field initialization, before the constructor body
     * runs; it guards writes to listener.
     */
    public Object lock = new Object();
    /**
     * Null until setListener is called; written only while holding lock.
     */
    public NativeAdEventListener listener;

    public NativeAdContent(String title, List<AdImage> images, String description, AdIcon icon, String actionLabel, String sourceName, double rating, String storeName, String priceText, AdChoicesInfo choicesInfo, VideoController videoController, View adView, ObjectWrapper wrapper, String extraText) {
        this.title = title;
        this.images = images;
        this.description = description;
        this.icon = icon;
        this.actionLabel = actionLabel;
        this.sourceName = sourceName;
        this.rating = rating;
        this.storeName = storeName;
        this.priceText = priceText;
        this.choicesInfo = choicesInfo;
        this.videoController = videoController;
        this.adView = adView;
        this.wrapper = wrapper;
    }

    @Override
    public final String getCustomText() {
        return "";
    }

    @Override
    public final String getType() {
        return "6";
    }

    @Override
    public final void setListener(NativeAdEventListener listener) {
        // Holding the per-instance lock keeps concurrent setListener calls from interleaving;
        // reads of listener are not shown taking this lock.
        synchronized (this.lock) {
            this.listener = listener;
        }
    }

    @Override
    public final View getAdView() {
        return this.adView;
    }

    /**
     * Returns the very list given to the constructor, not a copy, so changes made through either
     * reference are seen by both.
     */
    @Override
    public final List getImages() {
        return this.images;
    }
}
