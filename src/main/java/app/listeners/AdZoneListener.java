/*
 * Manages a placeholder entry inside the activity's categories list in response to ad-zone events,
 * keeping searchMode and the list adapter in step. A successful load sets searchMode, appends
 * addItemsPlaceholder when the list allows it and hides the bottom ad zone. A failed load, or a
 * zone with no ads, clears searchMode and takes the placeholder out again through
 * removeSearchResultAd.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.adadapted.android.sdk.ui.view.AaZoneView;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public class AdZoneListener implements AaZoneView.Listener {
    public final MainActivity activity;

    public AdZoneListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoadFailed() {
        Log.d("AdAdapted", "onAdLoadFailed");
        this.activity.searchMode = false;
        // indexOf returns -1 when the placeholder is not in the list, so the removal and its
        // adapter notifications are skipped.
        int adIndex = this.activity.categories.indexOf(this.activity.addItemsPlaceholder);
        if (adIndex >= 0) {
            removeSearchResultAd(adIndex);
        }
    }

    @Override
    public void onAdLoaded() {
        Log.d("AdAdapted", "onAdLoaded");
        this.activity.searchMode = true;
        // Insert only when placeholders are enabled, the activity is not in add-items mode, and
        // the list is empty or its first category id is neither 999 nor 1001. The size check comes
        // first, so get(0) is never reached on an empty list.
        if (!AppUtils.placeholderDisabled &&
                !this.activity.addItemsMode &&
                (this.activity.categories.size() < 1 ||
                        (this.activity.categories.get(0).getId() != 999L
                                && this.activity.categories.get(0).getId() != 1001L))) {
            // contains guards against a second copy when onAdLoaded fires again while the
            // placeholder is still listed.
            if (!this.activity.categories.contains(this.activity.addItemsPlaceholder)) {
                this.activity.bottomAdZone.setVisibility(View.GONE);
                this.activity.categories.add(this.activity.addItemsPlaceholder);
                this.activity.listAdapter.notifyItemInserted(this.activity.categories.indexOf(this.activity.addItemsPlaceholder));
                this.activity.listAdapter.notifyItemRangeChanged(this.activity.categories.indexOf(this.activity.addItemsPlaceholder), this.activity.categories.size() - 1);
            }
        }
    }

    @Override
    public void onZoneHasAds(boolean zoneHasAds) {
        Log.d("AdAdapted", "Zone has ads available: " + zoneHasAds);
        if (!zoneHasAds) {
            this.activity.searchMode = false;
            int adIndex = this.activity.categories.indexOf(this.activity.addItemsPlaceholder);
            if (adIndex >= 0) {
                removeSearchResultAd(adIndex);
            }
        }
    }

    /**
     * adIndex is looked up by the caller before the remove, so the adapter is told the position
     * the placeholder held; the range change then refreshes the rows from there onward.
     */
    private void removeSearchResultAd(int adIndex) {
        this.activity.categories.remove(this.activity.addItemsPlaceholder);
        this.activity.listAdapter.notifyItemRemoved(adIndex);
        this.activity.listAdapter.notifyItemRangeChanged(adIndex, this.activity.listAdapter.getItemCount());
    }
}
