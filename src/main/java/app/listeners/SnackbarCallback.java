/*
 * When a snackbar is dismissed, this callback unregisters itself and fades the activity's
 * floating-action layout to full opacity over 200 ms. RevealBannerRunnable runs at the start of
 * that fade and makes the layout visible.
 */
package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarCallback extends Snackbar.Callback {
    public final MainActivity activity;

    public SnackbarCallback(MainActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Removing itself means each registration reacts to a single dismissal.
        snackbar.removeCallback(this);
        this.activity.fabLayout.animate().alpha(1.0F)
                .setDuration(200L)
                .withStartAction(new RevealBannerRunnable(this));
    }

    @Override
    public void onShown(Snackbar snackbar){
    }
}
