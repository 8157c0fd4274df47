package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.material.snackbar.Snackbar;

import app.helpers.DialogHelper;

/**
 * Handles the Facebook login outcome. Cancel and error paths revert the switch and hide progress;
 * success hands off to the link task.
 */
public class FacebookLoginCallback implements b.a.q {
    public final LinkedAccountsActivity activity;

    public FacebookLoginCallback(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Log.d(LinkedAccountsActivity.TAG, "facebook:onCancel");
        // authFailed is set before unchecking, so the toggle listener ignores this change.
        activity.authFailed = true;
        activity.facebookSwitch.setChecked(false);
        DialogHelper.hideProgress();
    }

    @Override
    public void onError(b.a.s error) {
        Log.d(LinkedAccountsActivity.TAG, "facebook:onError", error);
        activity.authFailed = true;
        activity.facebookSwitch.setChecked(false);
        // A CONNECTION_FAILURE message gets a network hint; any other error gets a generic
        // failure.
        if (error.getLocalizedMessage().contains("CONNECTION_FAILURE")) {
            Snackbar.make(activity.findViewById(R.id.rl_container), "Network connection issues. Please try again in a moment.", Snackbar.LENGTH_SHORT)
                    .m();
        } else {
            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Sign In Failed.", Snackbar.LENGTH_SHORT)
                    .m();
        }
        DialogHelper.hideProgress();
    }

    @Override
    public void onSuccess(Object result) {
        b.a.s0.x loginResult = (b.a.s0.x) result;
        Log.d(LinkedAccountsActivity.TAG, "facebook:onSuccess:" + loginResult);
        b.a.c accessToken = loginResult.a_4;
        Log.d(LinkedAccountsActivity.TAG, "firebaseAuthWithFacebook:" + accessToken);
        // link a credential built from the Facebook token to the signed-in user
        b.e.c.p.g_2 credential = new b.e.c.p.g_2(accessToken.y);
        // Progress stays open here. FacebookLinkListener hides it and reports the link result,
        // while ToggleRevertListener is attached to the same task through b.
        b.e.b.c.j.i_2<b.e.c.p.e_2> task = activity.user.Z(credential);
        task.c(activity.activity, new FacebookLinkListener(activity));
        ((b.e.b.c.j.e0) task).b(b.e.b.c.j.k.a, new ToggleRevertListener(activity));
    }
}
