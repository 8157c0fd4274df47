package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * On dismissal, this callback detaches itself and fades the FAB layout back in over 200 ms.
 */
public class SnackbarDismissCallback extends Snackbar.a {
	public final MainActivity activity;

	public SnackbarDismissCallback(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void b(Object transientBottomBar) {
		// Snackbar is shown - do nothing.
		Snackbar snackbar = (Snackbar) transientBottomBar;
	}

	@Override
	public void a(Object transientBottomBar, int event) {
		// Drops this callback from p_2 when that list exists, so later dismissals of the same
		// snackbar don't run it again.
		List<BaseTransientBottomBar.f_2<Snackbar>> watchers = ((Snackbar) transientBottomBar).p_2;
		if (watchers != null)
			watchers.remove(this);
		// Visibility is set by the start action, because alpha alone would not show a hidden view.
		activity.fabLayout.animate().alpha(1).setDuration(200).withStartAction(new ViewRevealRunnable(this));
	}
}
