package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.material.snackbar.Snackbar;

import app.helpers.DialogHelper;
import common.util.AppUtils;

/**
 * Drives the Google switch. Switching it on runs a fresh Google sign-in; switching it off asks
 * before unlinking.
 */
public class GoogleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LinkedAccountsActivity activity;

    public GoogleToggleListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // authFailed marks a revert done by code. That change is skipped here, so it starts no
        // sign-in and opens no dialog.
        if (!activity.authFailed) {
            if (isChecked) {
                DialogHelper.showProgress(activity.context);
                // sign out of the Google client first, then start its sign-in screen
                activity.googleSignInClient.g()
                        .d(new b.e.b.c.j.d<Void>() {
                            @Override
                            public void onComplete(b.e.b.c.j.i_2<Void> task) {
                                // Runs once sign-out finishes. The task's outcome is not checked,
                                // so sign-in starts either way.
                                Intent signInIntent = activity.googleSignInClient.f();
                                // The sign-in result comes back to the activity's onActivityResult
                                // under request code 123.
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
                                // loadShoppingLists instead.
                                if (activity.facebookLinked) {
                                    DialogHelper.showProgress(activity.context);
                                    // unlink the "google.com" provider from the signed-in user
                                    activity.user.a0("google.com")
                                            .c(activity.activity, new b.e.b.c.j.d<b.e.c.p.e_2>() {
                                                @Override
                                                public void onComplete(b.e.b.c.j.i_2<b.e.c.p.e_2> task) {
                                                    dialog.dismiss();
                                                    if (task.t() && !AppUtils.isNull(task.p())) {
                                                        // Keep the user returned by the unlink, so later
                                                        // checks see the reduced provider list.
                                                        activity.user = task.p().A();

                                                        activity.googleLinked = false;

                                                        if (!AppUtils.isNull(activity.user)) {
                                                            // Each facebook.com entry whose C() is non-null is
                                                            // passed to b0. A repeated entry leads to a repeated
                                                            // call.
                                                            for (b.e.c.p.f0 profile : activity.user.V()) {
                                                                // Id of the provider (ex: facebook.com)
                                                                if (profile.L().equals("facebook.com")) {
                                                                    if (!AppUtils.isNull(profile.C()))
                                                                        activity.user.b0(profile.C());
                                                                }
                                                            }
                                                        }

                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Google Account Unlink Successful.", Snackbar.LENGTH_SHORT)
                                                                .m();
                                                    } else {
                                                        // The task's error message is appended only when
                                                        // present.
                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Google Account Unlink Failed. " + (!AppUtils.isNull(task.o()) ? task.o().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
                                                                .m();
                                                    }
                                                    DialogHelper.hideProgress();
                                                }
                                            });
                                } else {
                                    dialog.dismiss();
                                    LinkedAccountsActivity.loadShoppingLists(activity);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling turns the switch back on. authFailed keeps the
                                // resulting callback from starting a sign-in.
                                activity.authFailed = true;
                                activity.googleSwitch.setChecked(true);
                            }
                        });
            }
        }
        // Reset on every call, so the flag suppresses exactly one programmatic change.
        activity.authFailed = false;
    }
}
