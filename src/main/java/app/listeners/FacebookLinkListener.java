package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.material.snackbar.Snackbar;

import app.helpers.DialogHelper;
import common.util.AppUtils;

public class FacebookLinkListener implements b.e.b.c.j.d<b.e.c.p.e_2> {

    public final LinkedAccountsActivity activity;

    public FacebookLinkListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(b.e.b.c.j.i_2<b.e.c.p.e_2> task) {
        // Progress is hidden first, on both outcomes.
        DialogHelper.hideProgress();
        if (task.t() && !AppUtils.isNull(task.p())) {
            Log.d(LinkedAccountsActivity.TAG, "Facebook linkWithCredential:success");
            // Keep the user returned by the link, so provider state stays current.
            activity.user = task.p().A();

            activity.facebookLinked = true;

            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Successfully Linked.", Snackbar.LENGTH_SHORT)
                    .m();
        } else {
            Log.w(LinkedAccountsActivity.TAG, "Facebook linkWithCredential:failure", task.o());
            // authFailed is set before unchecking, so the toggle listener does not start another
            // login.
            activity.authFailed = true;
            activity.facebookSwitch.setChecked(false);

            // The task's error message is appended only when present.
            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Authentication Failed. " + (!AppUtils.isNull(task.o()) ? task.o().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
                    .m();
        }
    }
}
