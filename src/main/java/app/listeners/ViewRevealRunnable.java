package app.listeners;

import android.view.View;

/**
 * Runs as the start action of the fade-in, so the FAB layout is visible before its alpha animates.
 */
public class ViewRevealRunnable implements Runnable {
	public final SnackbarDismissCallback callback;

	public ViewRevealRunnable(SnackbarDismissCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.fabLayout.setVisibility(View.VISIBLE);
	}
}
