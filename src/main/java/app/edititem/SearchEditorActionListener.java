/*
 * Lets the keyboard's Go action pick a suggestion without a tap: on IME_ACTION_GO it passes the
 * first qualifying adapter item to EditItemFragment.onItemSelected.
 */
package app.edititem;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EditItemFragment fragment;

    public SearchEditorActionListener(final EditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO: {
                int i = 0;
                // Pick the first result matching the prefix, or the uncategorised typed entry
                while (i < fragment.adapter.getItemCount()) {
                    if (fragment.adapter.getItem(i).isProductMatch(fragment.prefix) || fragment.adapter.getItem(i).getCategory() == 0L) {
                        fragment.onItemSelected(fragment.adapter.getItem(i));
                        break;
                    }
                    i++;
                }
            }
            // Go is reported as handled even when no item qualified; every other action returns
            // false.
            return true;
            default: // Handle nothing
        }
        return false;
    }
}
