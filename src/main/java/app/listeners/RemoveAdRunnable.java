/*
 * Removes the activity's selectedCategory from categories and notifies the adapter of the removal
 * and the shifted rows. selectedCategory is cleared afterwards in every case, including when it
 * was not found and indexOf gave -1.
 */
package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;

public class RemoveAdRunnable implements Runnable {
    public final MainActivity activity;

    public RemoveAdRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int position = this.activity.categories.indexOf(this.activity.selectedCategory);
        if (position >= 0) {
            this.activity.categories.remove(position);
            this.activity.listAdapter.notifyItemRemoved(position);
            this.activity.listAdapter.notifyItemRangeChanged(position, this.activity.categories.size());
        }
        this.activity.selectedCategory = null;
    }
}
