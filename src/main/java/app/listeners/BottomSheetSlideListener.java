/*
 * Ties a dashboard bottom sheet's slide position to a background view: state changes are ignored,
 * and each slide offset becomes the background's alpha.
 */
package app.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.zaldevo.simplistic.activities.DashboardActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetSlideListener extends BottomSheetBehavior.BottomSheetCallback {

    public final DashboardActivity activity;

    public BottomSheetSlideListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        // At offset 0 the view is removed from layout; any other offset, such as 0.5, shows it at
        // that alpha on the next line.
        activity.bottomSheetBackground.setVisibility(slideOffset==0 ? View.GONE : View.VISIBLE);
        activity.bottomSheetBackground.setAlpha(slideOffset);

    }
}
