package app.listeners;

import android.util.Log;

import app.helpers.DialogHelper;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.material.snackbar.Snackbar;

import shared.util.AppUtils;

import java.util.Objects;

public class FacebookLoginCallback2 implements b.a.q {
    public final SplashActivity activity;

    public FacebookLoginCallback2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        b.a.s0.x result = (b.a.s0.x) obj;
        Log.d(SplashActivity.TAG, "facebook:onSuccess:" + result);
        SplashActivity splashActivity = this.activity;
        b.a.c accessToken = result.a_4;
        Objects.requireNonNull(splashActivity);
        Log.d(SplashActivity.TAG, "firebaseAuthWithFacebook:" + accessToken);
        // previousUserId keeps the id of the user who was signed in before, taken before
        // currentUser's Q call.
        if (!AppUtils.isNull(splashActivity.currentUser)) {
            splashActivity.previousUserId = splashActivity.currentUser.X();
            splashActivity.currentUser.Q();
        }
        b.e.c.p.g_2 credential = new b.e.c.p.g_2(accessToken.y);
        splashActivity.auth.e(credential).c(splashActivity.hostActivity, new CredentialSignInListener(splashActivity, credential));
    }

    @Override
    public void onCancel() {
        Log.d(SplashActivity.TAG, "facebook:onCancel");
        Snackbar.j(this.activity.findViewById(R.id.cl_container), "Facebook Sign In Failed.", -1).m();
        // The loading dialog is hidden on cancel and on error; on success this class leaves it.
        DialogHelper.hideLoadingDialog();
    }

    @Override
    public void onError(b.a.s error) {
        Log.d(SplashActivity.TAG, "facebook:onError", error);
        // Matched on the message text: connection failures get a retry hint, and all other errors
        // get the generic failure text.
        if (error.getLocalizedMessage().contains("CONNECTION_FAILURE")) {
            Snackbar.j(this.activity.findViewById(R.id.cl_container), "Network connection issues. Please try again in a moment.", -1).m();
        } else {
            Snackbar.j(this.activity.findViewById(R.id.cl_container), "Facebook Sign In Failed.", -1).m();
        }
        DialogHelper.hideLoadingDialog();
    }
}
