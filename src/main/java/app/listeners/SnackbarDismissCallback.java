package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

/**
 * On dismissal, this callback detaches itself and fades the FAB layout back in over 200 ms.
 */
public class SnackbarDismissCallback extends Snackbar.Callback {
	public final MainActivity activity;

	public SnackbarDismissCallback(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onShown(Snackbar transientBottomBar) {
		// Snackbar is shown - do nothing.
	}

	@Override
	public void onDismissed(Snackbar transientBottomBar, int event) {
		// Drops this callback, so later dismissals of the same snackbar don't run it again.
		transientBottomBar.removeCallback(this);
		// Visibility is set by the start action, because alpha alone would not show a hidden view.
		activity.fabLayout.animate().alpha(1).setDuration(200).withStartAction(new ViewRevealRunnable(this));
	}
}
