/*
 * Re-inserts the activity's selected category into the category list, re-sorts the list, tells the
 * adapter about the new row and the rows after it, and scrolls to it.
 */
package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;

import java.util.Collections;

public class PendingAddTask implements Runnable {
    public final MainActivity activity;

    public PendingAddTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.categories.add(activity.selectedCategory);
        Collections.sort(activity.categories);
        // The index is read after sorting because the sort decides where the category lands.
        int index = activity.categories.indexOf(activity.selectedCategory);
        activity.listAdapter.notifyItemInserted(index);
        activity.listAdapter.notifyItemRangeChanged(index, activity.listAdapter.getItemCount());
        activity.shoppingListView.scrollToPosition(index);
    }
}
