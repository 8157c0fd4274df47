/*
 * Handles the outcome of a Facebook login on the splash screen. On success it saves the id of any
 * Firebase user already signed in as userId and deletes that user. It then exchanges the Facebook
 * access token for a Firebase credential and signs in, handing the credential to
 * FacebookSignInListener for the completion. Cancel and error show a short snackbar in
 * cl_container and hide the progress dialog; the success path does not hide it here.
 */
package app.listeners;

import android.util.Log;

import app.helpers.DialogHelper;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

import app.util.AppUtils;

public class FacebookSignInCallback implements FacebookCallback<LoginResult> {
    public final SplashActivity activity;

    public FacebookSignInCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        Log.d(SplashActivity.TAG, "facebook:onSuccess:" + result);
        AccessToken accessToken = result.getAccessToken();
        Log.d(SplashActivity.TAG, "firebaseAuthWithFacebook:" + accessToken);
        // userId keeps the id of the user who was signed in before, taken before
        // firebaseUser's delete call.
        if (!AppUtils.isNull(this.activity.firebaseUser)) {
            this.activity.userId = this.activity.firebaseUser.getUid();
            // The delete call's task is not awaited, so sign-in with the new credential starts
            // right away.
            this.activity.firebaseUser.delete();
        }
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        // Binding the listener to activity.activity scopes it to that activity's lifecycle, as
        // Play services task listeners do.
        this.activity.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this.activity.activity, new FacebookSignInListener(this.activity, credential));
    }

    @Override
    public void onCancel() {
        Log.d(SplashActivity.TAG, "facebook:onCancel");
        Snackbar.make(this.activity.findViewById(R.id.cl_container), "Facebook Sign In Failed.", Snackbar.LENGTH_SHORT).show();
        DialogHelper.hideProgress();
    }

    @Override
    public void onError(FacebookException error) {
        Log.d(SplashActivity.TAG, "facebook:onError", error);
        // A connection problem is recognised only by the text "CONNECTION_FAILURE" in the error
        // message; any other error gets the generic failure message.
        if (error.getLocalizedMessage().contains("CONNECTION_FAILURE")) {
            Snackbar.make(this.activity.findViewById(R.id.cl_container), "Network connection issues. Please try again in a moment.", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(this.activity.findViewById(R.id.cl_container), "Facebook Sign In Failed.", Snackbar.LENGTH_SHORT).show();
        }
        DialogHelper.hideProgress();
    }
}
