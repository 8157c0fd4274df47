/*
 * Handles a tap on a row's share count. It calls DashboardActivity.openList with the captured
 * position, the list at that index and true, where DetailClickListener passes false.
 */
package app.adapters;

import android.view.View;

import com.zaldevo.simplistic.activities.DashboardActivity;

public class ShareClickListener implements View.OnClickListener {

    public final DashboardListAdapter adapter;
    public final int position;

    @Override
    public void onClick(View v) {
        ((DashboardActivity) adapter.listener).openList(position, adapter.items.get(position), true);
    }

    public ShareClickListener(DashboardListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
