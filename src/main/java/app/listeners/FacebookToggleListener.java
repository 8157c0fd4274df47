/*
 * Reacts to the user flipping the Facebook switch in LinkedAccountsActivity. Turning it on shows
 * progress and starts a new Facebook login through the activity's login button. Turning it off
 * asks for confirmation, then unlinks the Facebook provider when Google is still linked, or
 * deletes the account otherwise. The shared authFailed flag lets other code change the switch
 * without running this logic: each call ignores the change when the flag is set and then clears
 * it, so one set suppresses a single callback.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.UserInfo;

import app.helpers.DialogHelper;
import app.util.AppUtils;

public class FacebookToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LinkedAccountsActivity activity;

    public FacebookToggleListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!activity.authFailed) {
            if (isChecked) {
                DialogHelper.showProgress(activity.context);
                // Logging out clears any current Facebook session, so the click begins a new login
                // instead of reusing the previous one.
                LoginManager.getInstance().logOut();
                activity.facebookLoginButton.performClick();
            } else {
                // The message is chosen from googleLinked when the dialog is built, so it reflects
                // the linked state at the moment the switch was turned off.
                DialogHelper.showConfirmDialog(activity.context,
                        "Unlink Account",
                        (activity.googleLinked ?
                                "If you unlink your Facebook account, you will not be able to log in via Facebook."
                                : "If you unlink your Facebook account, your account will be deleted along with your data."),
                        "UNLINK",
                        "DON'T UNLINK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With Google still linked, only the Facebook provider is removed,
                                // so the user can still sign in. Otherwise the dialog has warned
                                // about deletion, and this goes to deleteAccount instead.
                                if (activity.googleLinked) {
                                    DialogHelper.showProgress(activity.context);
                                    // unlink the "facebook.com" provider from the signed-in user
                                    activity.user.unlink("facebook.com")
                                            .addOnCompleteListener(activity.activity, new OnCompleteListener<AuthResult>() {
                                                @Override
                                                public void onComplete(Task<AuthResult> task) {
                                                    // The confirm dialog is dismissed only once the
                                                    // unlink task completes, not when UNLINK is pressed.
                                                    dialog.dismiss();
                                                    // A successful task with a null result counts as a
                                                    // failure.
                                                    if (task.isSuccessful() && !AppUtils.isNull(task.getResult())) {
                                                        // The user returned by the task replaces
                                                        // activity.user so later link and unlink calls work
                                                        // on the updated provider list.
                                                        activity.user = task.getResult().getUser();

                                                        activity.facebookLinked = false;

                                                        // activity.user can be null here if the result
                                                        // carried no user, and then the email update is
                                                        // skipped.
                                                        if (!AppUtils.isNull(activity.user)) {
                                                            // Each google.com entry with a non-null email is
                                                            // passed to updateEmail. A repeated entry leads to a repeated
                                                            // call.
                                                            for (UserInfo profile : activity.user.getProviderData()) {
                                                                // Id of the provider (ex: google.com)
                                                                if (profile.getProviderId().equals("google.com")) {
                                                                    if (!AppUtils.isNull(profile.getEmail()))
                                                                        activity.user.updateEmail(profile.getEmail());
                                                                }
                                                            }
                                                        }

                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Unlink Successful.", Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Unlink Failed. " + (!AppUtils.isNull(task.getException()) ? task.getException().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                    // Progress is hidden after either outcome; on
                                                    // failure facebookLinked keeps its value.
                                                    DialogHelper.hideProgress();
                                                }
                                            });
                                } else {
                                    dialog.dismiss();
                                    // deleteAccount is static and receives the activity; the
                                    // switch is left unchecked.
                                    LinkedAccountsActivity.deleteAccount(activity);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restores the switch to on with authFailed set, so the callback
                                // this triggers does nothing and clears the flag itself.
                                dialog.dismiss();
                                activity.authFailed = true;
                                activity.facebookSwitch.setChecked(true);
                            }
                        });
            }
        }
        // Cleared on every call, whether or not the change was handled.
        activity.authFailed = false;
    }
}
