/*
 * Receives the outcome of the Facebook login flow for LinkedAccountsActivity. Cancel and error
 * both set authFailed, uncheck the Facebook switch and hide the progress dialog, and error also
 * shows a snackbar. Success turns the access token into a Firebase credential and links it to
 * activity.user. The resulting task goes to FacebookLinkListener on completion and to
 * ToggleRevertListener on cancellation.
 */
package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;

import app.helpers.DialogHelper;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final LinkedAccountsActivity activity;

    public FacebookLoginCallback(LinkedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Log.d(LinkedAccountsActivity.TAG, "facebook:onCancel");
        // authFailed is set before setChecked so the switch's toggle listener does not read the
        // uncheck as a request to unlink.
        activity.authFailed = true;
        activity.facebookSwitch.setChecked(false);
        DialogHelper.hideProgress();
    }

    @Override
    public void onError(FacebookException error) {
        Log.d(LinkedAccountsActivity.TAG, "facebook:onError", error);
        activity.authFailed = true;
        activity.facebookSwitch.setChecked(false);
        // The network message is chosen only when the exception's localized message contains the
        // text CONNECTION_FAILURE; every other error gets the generic sign-in failure text.
        if (error.getLocalizedMessage().contains("CONNECTION_FAILURE")) {
            Snackbar.make(activity.findViewById(R.id.rl_container), "Network connection issues. Please try again in a moment.", Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            Snackbar.make(activity.findViewById(R.id.rl_container), "Facebook Sign In Failed.", Snackbar.LENGTH_SHORT)
                    .show();
        }
        DialogHelper.hideProgress();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(LinkedAccountsActivity.TAG, "facebook:onSuccess:" + loginResult);
        AccessToken accessToken = loginResult.getAccessToken();
        Log.d(LinkedAccountsActivity.TAG, "firebaseAuthWithFacebook:" + accessToken);
        // link a credential built from the Facebook token to the signed-in user
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        // Progress stays open here. FacebookLinkListener hides it and reports the link result,
        // while ToggleRevertListener is attached to the same task as its cancel listener.
        Task<AuthResult> task = activity.user.linkWithCredential(credential);
        // Passing the activity scopes this completion listener to that activity's lifecycle.
        task.addOnCompleteListener(activity.activity, new FacebookLinkListener(activity));
        task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new ToggleRevertListener(activity));
    }
}
