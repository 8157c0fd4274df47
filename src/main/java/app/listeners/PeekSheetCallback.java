/*
 * Bottom-sheet callback that lifts the logo in step with how far the sheet is opened, and stops
 * the sheet from being dragged while the empty-dashboard layout is showing.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class PeekSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final PeekLayoutListener layoutListener;

    public PeekSheetCallback(PeekLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // slideOffset goes from 0 (collapsed) to 1 (expanded), so with offset 100 the logo moves
        // from 0 to -100 px.
        layoutListener.outer.activity.simplisticLogoView.setTranslationY(-layoutListener.offset * slideOffset);
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (layoutListener.outer.activity.dashboardEmptyLayout.getVisibility() == View.VISIBLE &&
                newState == BottomSheetBehavior.STATE_DRAGGING) {
            // Forcing collapsed as soon as a drag starts keeps the sheet fixed while the empty
            // layout is visible.
            layoutListener.outer.activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
