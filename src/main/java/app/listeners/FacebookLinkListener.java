/*
 * Handles the result of linking a Facebook credential to the signed-in user of
 * LinkedAccountsActivity. It hides the progress dialog first. It then either stores the returned
 * user and marks Facebook as linked, or sets authFailed and unchecks the Facebook switch, and
 * shows a snackbar in both cases.
 */
package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;

import app.helpers.DialogHelper;
import app.util.AppUtils;

public class FacebookLinkListener implements OnCompleteListener<AuthResult> {

    public final LinkedAccountsActivity activity;

    public FacebookLinkListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        DialogHelper.hideProgress();
        // Success needs both a successful task and a non-null result, so a successful task with no
        // result takes the failure branch.
        if (task.isSuccessful() && !AppUtils.isNull(task.getResult())) {
            Log.d(LinkedAccountsActivity.TAG, "Facebook linkWithCredential:success");
            activity.user = task.getResult().getUser();

            activity.facebookLinked = true;

            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Successfully Linked.", Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            Log.w(LinkedAccountsActivity.TAG, "Facebook linkWithCredential:failure", task.getException());
            // authFailed is set before the uncheck so a toggle listener that checks it, such as
            // FacebookToggleListener, skips this programmatic change.
            activity.authFailed = true;
            activity.facebookSwitch.setChecked(false);

            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Authentication Failed. " + (!AppUtils.isNull(task.getException()) ? task.getException().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }
}
