package app.listeners;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;

import app.helpers.DialogHelper;
import common.util.AppUtils;

/**
 * Drives the Facebook switch on the linked-accounts screen. Switching it on starts a Facebook
 * login; switching it off asks before unlinking.
 */
public class FacebookToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LinkedAccountsActivity activity;

    public FacebookToggleListener(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // authFailed marks a switch change made by code to revert the toggle. That change is
        // skipped here, so it starts no login and opens no dialog.
        if (!activity.authFailed) {
            if (isChecked) {
                DialogHelper.showProgress(activity.context);
                LoginManager.getInstance().i();
                // The progress dialog shown above stays open until a login callback hides it.
                activity.facebookLoginButton.performClick();
            } else {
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
                                // about deletion, and this goes to loadShoppingLists instead.
                                if (activity.googleLinked) {
                                    DialogHelper.showProgress(activity.context);
                                    // unlink the "facebook.com" provider from the signed-in user
                                    activity.user.a0("facebook.com")
                                            .c(activity.activity, new b.e.b.c.j.d<b.e.c.p.e_2>() {
                                                @Override
                                                public void onComplete(b.e.b.c.j.i_2<b.e.c.p.e_2> task) {
                                                    dialog.dismiss();
                                                    if (task.t() && !AppUtils.isNull(task.p())) {
                                                        // Keep the user returned by the unlink, so later
                                                        // checks see the reduced provider list.
                                                        activity.user = task.p().A();

                                                        activity.facebookLinked = false;

                                                        if (!AppUtils.isNull(activity.user)) {
                                                            // Each google.com entry whose C() is non-null is
                                                            // passed to b0. A repeated entry leads to a repeated
                                                            // call.
                                                            for (b.e.c.p.f0 profile : activity.user.V()) {
                                                                // Id of the provider (ex: google.com)
                                                                if (profile.L().equals("google.com")) {
                                                                    if (!AppUtils.isNull(profile.C()))
                                                                        activity.user.b0(profile.C());
                                                                }
                                                            }
                                                        }

                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Unlink Successful.", Snackbar.LENGTH_SHORT)
                                                                .m();
                                                    } else {
                                                        // The task's error message is appended only when
                                                        // there is one; otherwise only the fixed text shows.
                                                        Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Account Unlink Failed. " + (!AppUtils.isNull(task.o()) ? task.o().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT)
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
                                // Cancelling turns the switch back on. authFailed makes the
                                // resulting callback a no-op, so no login starts.
                                activity.authFailed = true;
                                activity.facebookSwitch.setChecked(true);
                            }
                        });
            }
        }
        // Reset on every call, so the flag suppresses exactly one programmatic change.
        activity.authFailed = false;
    }
}
