/*
 * Handles a row's options icon. It clears every highlight on the activity's lists, records the
 * chosen position and list on DashboardActivity, labels the action leave or delete, expands the
 * options bottom sheet and then highlights the chosen row. The shared state lives in the activity
 * fields selectedPosition, selectedList, shoppingLists and listAdapter.
 */
package app.adapters;

import android.view.View;

import app.model.ShoppingList;
import app.util.AppUtils;
import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.DashboardActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class OptionsClickListener implements View.OnClickListener {

    public final DashboardListAdapter adapter;
    public final int position;
    public final int sharedCount;

    @Override
    public void onClick(View v) {
        // This read happens before the isClickAllowed test, so a captured position past the end of
        // items throws IndexOutOfBoundsException even for an ignored click.
        ShoppingList list = adapter.items.get(position);
        DashboardActivity activity = (DashboardActivity) adapter.listener;
        // Does nothing unless AppUtils.isClickAllowed() returns true.
        if (AppUtils.isClickAllowed()) {
            // Resets the highlighted flag on every list in the activity, and notifyDataSetChanged
            // then rebinds all rows before one row is marked.
            for (int i = 0; i < activity.shoppingLists.size(); i++) {
                activity.shoppingLists.get(i).setHighlighted(false);
            }
            activity.listAdapter.notifyDataSetChanged();
            // Shared lists can only be left, own lists are deleted
            activity.deleteListView.setText(sharedCount > 0 ? R.string.leave_list : R.string.delete_list);
            activity.selectedPosition = position;
            activity.selectedList = list;
            BottomSheetBehavior behavior = activity.optionsBottomSheetBehavior;
            // The sheet is expanded only when it is not expanded already.
            if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Runs after the reset loop and the full refresh. It turns highlightMode on and sets
            // the flag for selectedPosition, so the chosen row shows the tinted frame.
            activity.listAdapter.updateHighlight(true, true, activity.selectedPosition);
        }
    }

    public OptionsClickListener(DashboardListAdapter adapter, int position, int sharedCount) {
        this.adapter = adapter;
        this.position = position;
        this.sharedCount = sharedCount;
    }
}
