package app.listeners;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

/**
 * Cycles the search hint every 4 seconds, fading out and back in over 500 ms each.
 */
public class SearchHintRotator implements Runnable {

    public final MainActivity activity;

    public SearchHintRotator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String[] hints = activity.getResources().getStringArray(R.array.search_hint_cycle);
        // Advances and wraps at the array length: with 3 hints the index goes 1, 2, 0, 1.
        activity.searchHintIndex = ++activity.searchHintIndex == hints.length ? 0 : activity.searchHintIndex;
        activity.searchHintText.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.searchHintText.setText(hints[activity.searchHintIndex]);
                activity.searchHintText.animate().alpha(1).setDuration(500);
            }
        });
        // Reposts itself, so each run schedules the next one.
        // Posted on the hint view, it stops once the screen's views are detached.
        activity.searchHintText.postDelayed(this, 4000);
    }
}
