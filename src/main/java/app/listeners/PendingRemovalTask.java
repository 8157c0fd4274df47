/*
 * Takes the coachmark row out of the category list if it is there, notifies the adapter, and
 * always clears the activity's coachmark reference.
 */
package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;

public class PendingRemovalTask implements Runnable {
    public final MainActivity activity;

    public PendingRemovalTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // indexOf gives -1 when the row is absent, so the adapter is notified only for a row that
        // existed, while the reference is cleared either way.
        int placeholderIndex = activity.categories.indexOf(activity.coachmarkItem);
        if (placeholderIndex >= 0) {
            activity.categories.remove(activity.coachmarkItem);
            activity.listAdapter.notifyItemRemoved(placeholderIndex);
            activity.listAdapter.notifyItemRangeChanged(placeholderIndex, activity.categories.size());
        }
        activity.coachmarkItem = null;
    }
}
