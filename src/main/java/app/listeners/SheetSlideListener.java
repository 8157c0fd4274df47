/*
 * Ties the visibility and fade of MainActivity's bottom-sheet backdrop and layout to the sheet's
 * slide position.
 */
package app.listeners;

import android.view.View;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetSlideListener extends BottomSheetBehavior.BottomSheetCallback {
    public final MainActivity activity;

    public SheetSlideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {

    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // An offset of exactly 0 hides both views and any other offset shows them, while the
        // backdrop's alpha follows the offset, so 0.5 gives a half-transparent backdrop.
        int visibility = slideOffset == 0f ? View.GONE : View.VISIBLE;

        activity.bottomSheetBackground.setVisibility(visibility);
        activity.bottomSheetLayout.setVisibility(visibility);

        activity.bottomSheetBackground.setAlpha(slideOffset);
    }
}
