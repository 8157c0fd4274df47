package app.listeners;

import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.gms.tasks.OnCanceledListener;

public class ToggleRevertListener implements OnCanceledListener {
    public final LinkedAccountsActivity activity;

    public ToggleRevertListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    // switches the Facebook toggle back off; authFailed keeps its listener from acting on it
    @Override
    public void onCanceled() {
        // setChecked calls the switch's listener synchronously, so the flag must be set first.
        activity.authFailed = true;
        activity.facebookSwitch.setChecked(false);
    }
}
