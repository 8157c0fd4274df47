/*
 * Text watcher for the list-name field. After each edit it sets the header label to Done when the
 * trimmed name is non-empty and there is no current list name or it differs from the current one,
 * and to Cancel otherwise.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

public class ListNameTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public ListNameTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String listName = s.toString().trim();

        if (!listName.isEmpty()) {
            // Example: with current name "Groceries", typing " Groceries " trims to an equal
            // string and gives Cancel, while "Groceries 2" gives Done.
            activity.headerDoneText.setText(activity.context.getResources().getString(AppUtils.isEmpty(AppUtils.currentListName) || !AppUtils.currentListName.equals(listName) ? R.string.action_done : R.string.action_cancel));
        } else {
            activity.headerDoneText.setText(activity.context.getResources().getString(R.string.action_cancel));
        }
    }
}
