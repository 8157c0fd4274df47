/*
 * Keeps the activity's bottom ad zone and its adsEnabled flag in step with ad-zone events. A
 * failed load, or a zone reported as having no ads, clears the flag and hides the zone. A
 * successful load sets the flag, and on the first success it also shows the zone when placeholders
 * are enabled and the activity is in add-items mode.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.adadapted.android.sdk.ui.view.AaZoneView;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public class AdBannerListener implements AaZoneView.Listener {
    public final MainActivity activity;

    public AdBannerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadFailed() {
        Log.d("AdAdapted", "onAdLoadFailed");
        this.activity.adsEnabled = false;
        this.activity.bottomAdZone.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        Log.d("AdAdapted", "onAdLoaded");
        this.activity.adsEnabled = true;
        // adsShown makes only the first successful load decide visibility; later loads only
        // set adsEnabled.
        if (!this.activity.adsShown) {
            this.activity.adsShown = true;
            // The zone is visible only when placeholders are not disabled and addItemsMode is on;
            // otherwise the first load leaves it hidden.
            this.activity.bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && this.activity.addItemsMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onZoneHasAds(boolean zoneHasAds) {
        Log.d("AdAdapted", "Zone has ads available: " + zoneHasAds);
        // A true report changes nothing here; visibility is left to onAdLoaded.
        if (!zoneHasAds) {
            this.activity.adsEnabled = false;
            this.activity.bottomAdZone.setVisibility(View.GONE);
        }
    }
}
