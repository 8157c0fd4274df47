/*
 * Handles the keyboard's Go action in the search field. It selects the first autocomplete entry
 * that matches the search text or has category 0. If no entry qualifies, it clicks the header's
 * done text, but only when the list holds an item whose id is not 1001.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaldevo.simplistic.activities.MainActivity;

public class SearchActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // Stops at the first qualifying entry, so lower adapter positions win.
            for (int i = 0; i < activity.autocompleteAdapter.getItemCount(); i++) {
                if (activity.autocompleteAdapter.getItem(i)
                        .isProductMatch(activity.searchText) ||
                        activity.autocompleteAdapter.getItem(i).getCategory() == 0) {
                    activity.onItemSelected(activity.autocompleteAdapter.getItem(i));
                    return true;
                }
            }
            // Counts only items whose id is not 1001; if the list is empty or holds only such
            // items, the done text is not clicked.
            int count = 0;
            for (int i = 0; i < activity.listAdapter.items.size(); i++) {
                if (activity.listAdapter.items.get(i).getId() != 1001) {
                    count++;
                }
            }
            if (count > 0) {
                activity.headerDoneText.performClick();
            }
            // Go is consumed even when nothing happens; any other action returns false so default
            // handling runs.
            return true;
        }
        return false;
    }
}
