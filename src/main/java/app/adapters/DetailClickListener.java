/*
 * Handles a tap on a whole dashboard row. It calls DashboardActivity.openList with the captured
 * position, the list at that index and false, whereas ShareClickListener passes true.
 */
package app.adapters;

import android.view.View;

import com.zaldevo.simplistic.activities.DashboardActivity;

public class DetailClickListener implements View.OnClickListener {

    public final DashboardListAdapter adapter;
    public final int position;

    @Override
    public void onClick(View v) {
        ((DashboardActivity) adapter.listener).openList(position, adapter.items.get(position), false);
    }

    public DetailClickListener(DashboardListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
