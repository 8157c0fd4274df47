/*
 * Shows which sign-in providers are linked to the current Firebase user and links a Google account
 * to that user. onCreate reads the user's provider entries to record and tick the Facebook and
 * Google switches. It then hands switch changes and Facebook login results to listener objects
 * built with this activity. A Google sign-in result arriving in onActivityResult goes to
 * linkGoogleAccount, whose callbacks update user, googleLinked, authFailed and the Google switch.
 * The fields are public, and the static signOut and deleteAccount helpers read them through the
 * activity they are passed.
 */
package com.zaldevo.simplistic.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import app.listeners.BaseFirebaseActivity;
import app.listeners.FacebookLoginCallback;
import app.listeners.FacebookToggleListener;
import app.listeners.GoogleToggleListener;
import app.listeners.LinkedAccountsListener;
import app.listeners.SignOutListener;
import app.helpers.DialogHelper;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.util.AppUtils;

import java.util.Arrays;

public class LinkedAccountsActivity extends BaseFirebaseActivity implements View.OnClickListener
{
    /**
     * Tag for every log line written by this class.
     */
    public static final String TAG = LinkedAccountsActivity.class.getSimpleName();

    public ImageView backButton;
    public Switch facebookSwitch;
    public Switch googleSwitch;
    public LoginButton facebookLoginButton;
    /**
     * Both activity and context hold this same instance once onCreate runs; the static helpers use
     * context for the progress dialog and Google client.
     */
    public Activity activity;
    public Context context;

    public FirebaseUser user;
    public FirebaseAuth firebaseAuth;
    public DatabaseReference database;
    public GoogleSignInClient googleSignInClient;
    public CallbackManager callbackManager;

    /**
     * Set to true only when the provider is found in onCreate or, for Google, after a successful
     * link; nothing in this class sets either back to false.
     */
    public boolean googleLinked;
    public boolean facebookLinked;

    /**
     * Set to true on every Google failure or cancel path and never cleared in this class.
     */
    public boolean authFailed;

    public SimpListicApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_accounts);

        firebaseAuth = FirebaseAuth.getInstance();
        // Null when no one is signed in, in which case the provider loop below is skipped and both
        // switches stay unchecked.
        user = firebaseAuth.getCurrentUser();
        database = FirebaseDatabase.getInstance().getReference();
        activity = this;
        context = this;
        callbackManager = CallbackManager.Factory.create();

        // Sign-in options based on the default options, using the web client id
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);

        backButton = findViewById(R.id.iv_back);

        facebookSwitch = findViewById(R.id.sw_facebook);
        googleSwitch = findViewById(R.id.sw_google);
        facebookLoginButton = findViewById(R.id.btn_fb_login);
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        if (!AppUtils.isNull(user))
        {
            // Each provider entry is matched by ID, so a user with both "google.com" and
            // "facebook.com" entries starts with both switches on; other provider IDs match
            // neither branch.
            for (UserInfo profile : user.getProviderData())
            {
                if (profile.getProviderId().equals("facebook.com"))
                {
                    facebookLinked = true;
                    // The switch listeners are attached only after this loop, so setting the
                    // initial state here does not reach them.
                    facebookSwitch.setChecked(true);
                }
                else if (profile.getProviderId().equals("google.com"))
                {
                    googleLinked = true;
                    googleSwitch.setChecked(true);
                }
            }

        }

        backButton.setOnClickListener(this);
        facebookSwitch.setOnCheckedChangeListener(new FacebookToggleListener(this));
        googleSwitch.setOnCheckedChangeListener(new GoogleToggleListener(this));

        FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
        facebookLoginButton.registerCallback(callbackManager, loginCallback);

        // The application's lifecycle hooks are called by hand here and in onResume and onDestroy.
        application = (SimpListicApplication) getApplication();
        application.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onClick(View view)
    {
        // Clicks are dropped whenever AppUtils.isClickAllowed returns false.
        if (!AppUtils.isClickAllowed())
        {
            return;
        }

        //noinspection SimplifiableIfStatement
        if (view.getId() == R.id.iv_back)
        {
            finish();
        }
    }

    public final void linkGoogleAccount(GoogleSignInAccount account)
    {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
        // Builds the credential from the ID token requested in the sign-in options; the access
        // token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // Links the credential to the already signed-in user rather than signing in as a new one,
        // so the user keeps the providers it already had.
        Task<AuthResult> task = user.linkWithCredential(credential);
        // Registered with the activity, so the Tasks API removes this listener when the activity
        // stops.
        task.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task)
            {
                // The progress dialog is hidden on both the success and failure branches.
                DialogHelper.hideProgress();
                Snackbar snackbar;
                // A non-null result is required because the new user is read from it.
                if (task.isSuccessful() && !AppUtils.isNull(task.getResult()))
                {
                    Log.d(TAG, "Google linkWithCredential:success");

                    // The user is replaced with the one from the result, so later calls such as
                    // deleteAccount read it.
                    user = task.getResult().getUser();
                    googleLinked = true;
                    snackbar = Snackbar.make(findViewById(R.id.rl_container), "Google Account Successfully Linked.", Snackbar.LENGTH_SHORT);
                }
                else
                {
                    Log.w(TAG, "Google linkWithCredential:failure", task.getException());

                    // authFailed is set before the switch is unticked, so it is already true when
                    // that change reaches the Google switch listener.
                    authFailed = true;
                    googleSwitch.setChecked(false);
                    // The exception's localized message is appended when there is one, otherwise
                    // nothing is appended.
                    snackbar = Snackbar.make(findViewById(R.id.rl_container), "Google Authentication Failed. " + (!AppUtils.isNull(task.getException()) ? task.getException().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT);
                }

                snackbar.show();
            }
        });
        // A cancelled link sets the same flags as a failure but shows no message; this listener is
        // not bound to the activity.
        task.addOnCanceledListener(new OnCanceledListener()
        {
            @Override
            public void onCanceled()
            {
                authFailed = true;
                googleSwitch.setChecked(false);
            }
        });
    }

    @Override
    public void finish()
    {
        super.finish();

        // The slide transition applies to every finish, including the one from the back button.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, so the login button's callback
        // fires before the Google check.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in intent
        if (requestCode == 123)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // Throws ApiException when the Google sign-in did not succeed, sending control to
                // the catch block instead of linking.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                linkGoogleAccount(account);
            }
            catch (ApiException e)
            {
                Log.w(TAG, "Google sign in failed", e);
                authFailed = true;
                googleSwitch.setChecked(false);
                String text;
                // A network error gets a retry message; any other status code gets the generic
                // one.
                if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR)
                {
                    text = "Network connection issues. Please try again in a moment.";
                }
                else
                {
                    text = "Google Sign In Failed.";
                }
                Snackbar.make(findViewById(R.id.rl_container), text, Snackbar.LENGTH_SHORT).show();
                DialogHelper.hideProgress();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // The application is told before the base class tears the activity down.
        application.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        application.onActivityResumed(this);
    }

    /**
     * Shows progress, clears the "sharedPrefs" preferences, and signs out of Firebase and
     * Facebook; only the Google sign-out is asynchronous, and its completion goes to
     * SignOutListener bound to the activity.
     */
    public static void signOut(final LinkedAccountsActivity activity)
    {
        DialogHelper.showProgress(activity.context);

        activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().clear().apply();

        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();

        // Sign-in options based on the default options, using the web client id
        // Built the same way as the options in onCreate.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(activity.getString(R.string.default_web_client_id)).requestEmail().build();

        // A fresh client is built rather than reusing the activity's googleSignInClient field.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity.context, options);
        Task<Void> task = googleSignInClient.signOut();
        task.addOnCompleteListener(activity, new SignOutListener(activity));
    }

    /**
     * Needs activity.user to be non-null, since its uid builds the path.
     */
    public static void deleteAccount(final LinkedAccountsActivity activity)
    {
        DialogHelper.showProgress(activity.context);
        // For uid "abc" the path is production/users/abc/data/shoppingLists; it is handed with a
        // LinkedAccountsListener to addInitializedListener from the base activity.
        activity.addInitializedListener(activity.database.child("production").child("users").child(activity.user.getUid()).child("data").child("shoppingLists"), new LinkedAccountsListener(activity));
    }
}
