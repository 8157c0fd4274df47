/*
 * Runnable that brings MainActivity's header buttons and ad area back in line with its list
 * adapter: each run reads the adapter's item and category counts, sets the back button, done label
 * and bottom ad zone from them, then returns focus to the search field.
 */
package app.listeners;

import android.view.View;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public final class ActionButtonsUpdater implements Runnable {
    public final MainActivity activity;

    public ActionButtonsUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no items the back button shows and the done
        // text hides; with items it is the other way round.
        activity.backButton.setVisibility(activity.listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        activity.headerDoneText.setVisibility(this.activity.listAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        // The label reads Done when items exist and Cancel otherwise, though the line above hides
        // the label whenever the count is zero.
        activity.headerDoneText.setText(this.activity.listAdapter.getItemCount()>0 ? R.string.action_done : R.string.action_cancel);
        // The ad zone shows only when the AppUtils flag is clear, ads are enabled and the category
        // count is zero or less.
        activity.bottomAdZone.setVisibility((!AppUtils.placeholderDisabled && activity.adsEnabled && this.activity.listAdapter.getCategoryCount() <= 0) ? View.VISIBLE : View.GONE);
        this.activity.searchEdit.requestFocus();
    }
}
