/*
 * Forwards a tap on an autocomplete row to the adapter's listener with the item at the bound
 * position. When that item has category 0, it first clears the adapter's prefix and suffix. An
 * index out of range is logged, and the tap then does nothing.
 */
package app.adapters;

import android.view.View;

public class AutocompleteClickListener implements View.OnClickListener {

    public final int position;
    public final AutocompleteAdapter adapter;

    public AutocompleteClickListener(AutocompleteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            if (adapter.items.get(position).getCategory() == 0) {
                adapter.prefix = "";
                adapter.suffix = "";
            }
            adapter.listener.onItemSelected(adapter.items.get(position));
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
