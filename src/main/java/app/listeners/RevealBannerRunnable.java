/*
 * Makes the floating-action layout of the SnackbarCallback's activity visible again.
 * SnackbarCallback runs it as the start action of the fade-in after a snackbar closes.
 */
package app.listeners;

import android.view.View;

public class RevealBannerRunnable implements Runnable {
    public final SnackbarCallback owner;

    public RevealBannerRunnable(SnackbarCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.fabLayout.setVisibility(View.VISIBLE);
    }
}
