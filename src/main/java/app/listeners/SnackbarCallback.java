package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class SnackbarCallback extends Snackbar.a {
    public final MainActivity activity;

    public SnackbarCallback(MainActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void a(Snackbar snackbar, int event) {
        List<BaseTransientBottomBar.f_2<Snackbar>> callbacks = snackbar.p_2;
        if (callbacks != null) {
            // The callback detaches itself, so it runs once for each time it is attached.
            callbacks.remove(this);
        }
        // Fades back to full alpha over 200 ms, with RevealBannerRunnable making the view visible
        // first.
        this.activity.fabLayout.animate().alpha(1.0F)
                .setDuration(200L)
                .withStartAction(new RevealBannerRunnable(this));
    }

    @Override
    public void b(Snackbar snackbar){
    }
}
