package app.listeners;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public final class ActionButtonsUpdater implements Runnable {
    public final MainActivity activity;

    public ActionButtonsUpdater(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // 8 is View.GONE and 0 is View.VISIBLE. With no items the back button shows and the done
        // text hides; with items it is the other way round.
        activity.backButton.setVisibility((activity.listAdapter.getItemCount() > 0 ? 1 : 0) != 0 ? 8 : 0);
        activity.headerDoneText.setVisibility((this.activity.listAdapter.getItemCount() > 0 ? 1 : 0) != 0 ? 0 : 8);
        activity.headerDoneText.setText(this.activity.listAdapter.getItemCount()>0 ? R.string.action_done : R.string.action_cancel);
        activity.bottomAdZone.setVisibility((!AppUtils.placeholderDisabled && activity.adsEnabled && this.activity.listAdapter.getCategoryCount() <= 0) ? 0 : 8);
        this.activity.searchEdit.requestFocus();
    }
}
