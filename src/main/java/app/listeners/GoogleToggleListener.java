/*
 * Handles the Google switch in LinkedAccountsActivity the same way the Facebook toggle handles its
 * switch. Turning it on signs out of the Google sign-in client, then launches its sign-in intent
 * for a result on the activity. Turning it off asks for confirmation, then unlinks the google.com
 * provider when Facebook is still linked, or deletes the account otherwise. authFailed gates the
 * handler the same way: when it is set, the change is ignored, and the flag is cleared at the end
 * of each call.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.UserInfo;

import app.helpers.DialogHelper;
import app.util.AppUtils;

public class GoogleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LinkedAccountsActivity activity;

    public GoogleToggleListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!activity.authFailed) {
            if (isChecked) {
                DialogHelper.showProgress(activity.context);
                // sign out of the Google client first, then start its sign-in screen
                activity.googleSignInClient.signOut()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Runs whether sign-out succeeded or failed, since the task result
                                // is not checked.
                                Intent signInIntent = activity.googleSignInClient.getSignInIntent();
                                // Request code 123 marks this sign-in when the result returns to
                                // the activity; nothing here hides the progress dialog shown
                                // above.
                                activity.startActivityForResult(signInIntent, 123);
                            }
                        });
            } else {
                DialogHelper.showConfirmDialog(activity.context,
                        "Unlink Account",
                        (activity.facebookLinked ?
                                "If you unlink your Google account, you will not be able to log in via Google."
                                : "If you unlink your Google account, your account will be deleted along with your data."),
                        "UNLINK",
                        "DON'T UNLINK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With Facebook still linked, only the Google provider is removed.
                                // Otherwise the dialog has warned about deletion, and this goes to
                                // deleteAccount instead.
                                if (activity.facebookLinked) {
                                    DialogHelper.showProgress(activity.context);
                                    // unlink the "google.com" provider from the signed-in user
                                    activity.user.unlink("google.com")
                                            .addOnCompleteListener(activity.activity, new OnCompleteListener<AuthResult>() {
                                                @Override
                                                public void onComplete(Task<AuthResult> task) {
                                                    // Dismissed only after the unlink task finishes, not
                                                    // when UNLINK is pressed.
                                                    dialog.dismiss();
                                                    // Needs both a successful task and a non-null
                                                    // result; otherwise the failure snackbar shows the
                                                    // exception text when there is one.
                                                    if (task.isSuccessful() && !AppUtils.isNull(task.getResult())) {
                                                        // Replacing activity.user makes later link and
                                                        // unlink calls work on the user with the updated
                                                        // provider list.
                                                        activity.user = task.getResult().getUser();

                                                        activity.googleLinked = false;

                                                        // Guards the provider loop when the result held no
                                                        // user.
                                                        if (!AppUtils.isNull(activity.user)) {
                                                            // Each facebook.com entry with a non-null email is
                                                            // passed to updateEmail. A repeated entry leads to a repeated
                                                            // call.
                                                            for (UserInfo profile : activity.user.getProviderData()) {
                                                                // Id of the provider (ex: facebook.com)
                                                                if (profile.getProviderId().equals("facebook.com")) {
                                                                    // Null emails are skipped, so a Facebook profile
                                                                    // without an email leaves the current address
                                                                    // unchanged.
                                                                    if (!AppUtils.isNull(profile.getEmail()))
                                                                        activity.user.updateEmail(profile.getEmail());
                                                                }
                                                            }
                                                        }

                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Google Account Unlink Successful.", Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Google Account Unlink Failed. " + (!AppUtils.isNull(task.getException()) ? task.getException().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                    // Hidden after either outcome, ending the progress
                                                    // shown before the unlink.
                                                    DialogHelper.hideProgress();
                                                }
                                            });
                                } else {
                                    // The dialog is dismissed before deleteAccount runs;
                                    // googleLinked is not changed here.
                                    dialog.dismiss();
                                    LinkedAccountsActivity.deleteAccount(activity);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Puts the switch back on with authFailed set, so the callback
                                // this triggers returns without acting and clears the flag.
                                dialog.dismiss();
                                activity.authFailed = true;
                                activity.googleSwitch.setChecked(true);
                            }
                        });
            }
        }
        // Reset on every call, handled or not.
        activity.authFailed = false;
    }
}
