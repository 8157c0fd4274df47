package app.listeners;

import android.view.ViewTreeObserver;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Sets up the bottom sheet once layout has run, for the case where the user has no lists.
 */
public class PeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ShoppingListListener outer;
    public final int offset;

    public PeekLayoutListener(ShoppingListListener outer, int offset) {
        this.outer = outer;
        this.offset = offset;
    }
    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes don't repeat the setup.
        outer.activity.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        outer.activity.bottomSheetBehavior.k((int)(g.u.a.g()
                - g.u.a.k(outer.activity.context)
                - outer.activity.contentView.getY()
                - g.u.a.f(outer.activity.context, 120)));
        outer.activity.bottomSheetBehavior.l(BottomSheetBehavior.STATE_COLLAPSED);
        outer.activity.bottomSheetBehavior.j(false);
        outer.activity.bottomSheetBehavior.i(new PeekSheetCallback(this));
    }
}
