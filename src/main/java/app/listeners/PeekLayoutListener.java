/*
 * One-shot layout listener that waits for the content view's layout, then gives the bottom sheet a
 * peek height, collapses it, makes it non-hideable and installs a PeekSheetCallback that moves the
 * logo by offset.
 */
package app.listeners;

import android.view.ViewTreeObserver;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.util.AppUtils;

public class PeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ShoppingListListener outer;
    public final int offset;

    public PeekLayoutListener(ShoppingListListener outer, int offset) {
        this.outer = outer;
        this.offset = offset;
    }
    @Override
    public void onGlobalLayout() {
        // Removed first so later layout passes don't recompute the peek or install another
        // callback.
        outer.activity.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Screen height minus the status bar, the content view's top and 120 dp; getY() only holds
        // the real position after layout.
        outer.activity.bottomSheetBehavior.setPeekHeight((int)(AppUtils.getScreenHeight()
                - AppUtils.getStatusBarHeight(outer.activity.context)
                - outer.activity.contentView.getY()
                - AppUtils.dpToPx(outer.activity.context, 120)));
        outer.activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        outer.activity.bottomSheetBehavior.setHideable(false);
        outer.activity.bottomSheetBehavior.setBottomSheetCallback(new PeekSheetCallback(this));
    }
}
