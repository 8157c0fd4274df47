/*
 * Hides the activity's floating-action layout, then shows the snackbar already built on the
 * activity with a secondary_2 background. snackbar is used without a check, so it must be set
 * before this runs.
 */
package app.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

public class HideBannerRunnable implements Runnable {
    public final MainActivity activity;

    public HideBannerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.fabLayout.setVisibility(View.GONE);
        this.activity.snackbar.getView().setBackgroundColor(ContextCompat.getColor(this.activity.context, R.color.secondary_2));
        this.activity.snackbar.show();
    }
}
