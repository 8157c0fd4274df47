/*
 * Drives a scroll-linked highlight on the category list: while the list moves vertically it fades
 * out the activity's FAB layout and, for each highlighted row, shifts the name right by 14 dp at
 * 110% scale and shows its highlight view. Once scrolling stops, it reverses both after a short
 * delay. onScrolled starts the effect. onScrollStateChanged schedules or cancels resetRunnable on
 * the shared Handler. The animating flag, set by the animator listener, stops a running fade from
 * being restarted on every scroll callback.
 */
package app.listeners;

import android.animation.Animator;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public class CategoryScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set and cleared only by animatorListener; while it is true, onScrolled leaves every view as
     * it is.
     */
    public boolean animating;
    /**
     * Created on the constructing thread's Looper and used only for resetRunnable, so
     * removeCallbacks in onScrollStateChanged cancels any reset still pending.
     */
    public final Handler handler = new Handler();
    public final MainActivity activity;
    /**
     * Undoes onScrolled over 200 ms: fades the FAB layout back in, zeroes dragOffset, and returns
     * each highlighted row's name to offset 0 and scale 1 with its highlight fully transparent.
     */
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            activity.fabLayout.animate()
                    .alpha(1)
                    .setDuration(200);
            // Zeroed before the loop so the translationX calls below animate back to this same
            // value.
            activity.listAdapter.dragOffset = 0;
            for (RelativeLayout viewHolder: activity.listAdapter.highlightedWrappers) {
                viewHolder.findViewById(R.id.tv_category_name).animate()
                        .translationX(activity.listAdapter.dragOffset)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(200);
                viewHolder.findViewById(R.id.v_highlight).animate()
                        .alpha(0)
                        .setDuration(200);
            }
        }
    };
    /**
     * Keeps animating true from the start to the end of a FAB fade; cancel and repeat need no
     * handling.
     */
    public final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    public CategoryScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // onScrolled sets editActive, so a settle that follows real scrolling doesn't schedule
        // a reset. Any other state cancels a pending reset, which keeps the highlight on during a
        // drag.
        if (newState == RecyclerView.SCROLL_STATE_IDLE ||
                (newState ==  RecyclerView.SCROLL_STATE_SETTLING && !activity.editActive)) {
            // The 100 ms delay lets a following drag state remove the reset before it runs, so
            // short pauses between scrolls don't flash the highlight off and on.
            handler.postDelayed(resetRunnable, 100);
        } else {
            handler.removeCallbacks(resetRunnable);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Marks the list as moved, so a SETTLING state that follows does not schedule a reset;
        // this listener never sets it back to false.
        activity.editActive = true;
        // Scrolls with dy == 0 (horizontal only) are ignored, and so are all scroll events while a
        // fade is still running.
        if (!animating && dy != 0) {
            activity.fabLayout.animate()
                    .alpha(0)
                    .setDuration(200)
                    .setListener(animatorListener);
            // 14 dp in pixels via AppUtils.dpToPx, stored on the adapter and used as the
            // translation target below.
            activity.listAdapter.dragOffset = AppUtils.dpToPx(activity.listAdapter.context, 14);
            for (RelativeLayout viewHolder: activity.listAdapter.highlightedWrappers) {
                viewHolder.findViewById(R.id.tv_category_name).animate()
                        .translationX(activity.listAdapter.dragOffset)
                        .scaleX(1.1f)
                        .scaleY(1.1f)
                        .setDuration(200);
                viewHolder.findViewById(R.id.v_highlight).animate()
                        .alpha(1)
                        .setDuration(200);
            }
        }
    }
}
