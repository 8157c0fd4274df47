/*
 * Adapts a NativeAdMapping to the NativeAdBridge API by reading the mapping's fields on each call.
 * Text, flags and extras are passed through unchanged. Image assets, for both the image list and
 * the icon, are converted into ImageInfo objects built from each asset's content, URI and scale.
 * View tracking unwraps the IObjectWrapper before handing the view to the mapping. The video
 * controller comes from the mapping's video controls. Absence stays absent: a missing image list,
 * icon or video controls gives null rather than an empty or default value.
 */
package ads.internal.proxy;

import android.os.Bundle;
import android.view.View;

import ads.sdk.VideoControls;
import ads.sdk.formats.NativeContent;
import ads.sdk.mediation.NativeAdMapping;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SdkInternal
@Hide
public final class NativeAdWrapper extends NativeAdBridge {
    /**
     * Set once in the constructor; the getters read through it on every call instead of copying
     * values at construction.
     */
    public final NativeAdMapping nativeAd;

    public NativeAdWrapper(NativeAdMapping mapping) {
        this.nativeAd = mapping;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final String getDescription() {
        return this.nativeAd.description;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final List getImages() {
        List<NativeContent.ImageAsset> list = this.nativeAd.images;
        if (list == null) {
            return null;
        }
        // A new list is built on each call, so changing the returned list does not touch the
        // mapping's own list.
        ArrayList images = new ArrayList();
        for (NativeContent.ImageAsset asset : list) {
            images.add(new ImageInfo(asset.getContent(), asset.getUri(), asset.getScale()));
        }
        return images;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final String getTitle() {
        return this.nativeAd.title;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final RemoteMediaInfo getIcon() {
        NativeContent.ImageAsset image = this.nativeAd.icon;
        if (image != null) {
            // Converted the same way as each entry in getImages.
            return new ImageInfo(image.getContent(), image.getUri(), image.getScale());
        }
        return null;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final String getActionLabel() {
        return this.nativeAd.actionLabel;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final String getAdvertiser() {
        return this.nativeAd.advertiser;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final boolean getOverrideImpressions() {
        return this.nativeAd.overrideImpressions;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final boolean getOverrideClicks() {
        return this.nativeAd.overrideClicks;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final Bundle getExtras() {
        return this.nativeAd.extras;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final void recordImpression() {
        Objects.requireNonNull(this.nativeAd);
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final IObjectWrapper getOverlayView() {
        Objects.requireNonNull(this.nativeAd);
        return null;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final IObjectWrapper getMediaView() {
        // Always returns null; this adapter supplies no media view.
        return null;
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final void trackView(IObjectWrapper wrapper) {
        // The wrapper must unwrap to a View, or this throws ClassCastException.
        this.nativeAd.trackView(ObjectWrapper.unwrap(wrapper));
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final void untrackView(IObjectWrapper wrapper) {
        NativeAdMapping mapping = this.nativeAd;
        View view = ObjectWrapper.unwrap(wrapper);
        Objects.requireNonNull(mapping);
    }

    @Override // ads.internal.proxy.NativeAdBridge
    public final VideoControllerApi getVideoController() {
        // A controller is looked up only when the mapping has video controls; without them, null
        // is returned.
        VideoControls controls = this.nativeAd.videoControls;
        if (controls != null) {
            return controls.getController();
        }
        return null;
    }
}
