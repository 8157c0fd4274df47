// Stand-in for the AdAdapted SDK's ad zone: an empty view whose zone reports that it has no ads.
package com.adadapted.android.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.adadapted.android.sdk.ui.messaging.AdContentListener;

public class AaZoneView extends FrameLayout {
    public interface Listener {
        void onZoneHasAds(boolean hasAds);

        void onAdLoaded();

        void onAdLoadFailed();
    }

    public String zoneId;
    public Listener listener;
    public AdContentListener contentListener;

    public AaZoneView(Context context) {
        super(context);
    }

    public AaZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String zoneId) {
        this.zoneId = zoneId;
    }

    public void onStart(Listener listener, AdContentListener contentListener) {
        this.listener = listener;
        this.contentListener = contentListener;
        // The answer is posted to the main looper, so it arrives after onStart returns, and it is
        // dropped if onStop or a later onStart has replaced this listener; the SDK's zone instead
        // answers from the ads it loads.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener == listener && listener != null) {
                listener.onZoneHasAds(false);
            }
        });
    }

    public void onStop() {
        listener = null;
    }

    public void onStop(AdContentListener contentListener) {
        onStop();
        if (this.contentListener == contentListener) {
            this.contentListener = null;
        }
    }
}
