package com.zaldevo.simplistic.activities;

import android.accounts.Account;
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
import app.base.core.helpers.DialogHelper;

import b.a.s0.a0;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

/**
 * Screen with Facebook and Google switches that start checked for the providers already linked to
 * the signed-in Firebase user. It links a Google account and holds static sign-out and
 * shopping-list helpers that take the activity.
 */
public class LinkedAccountsActivity extends BaseFirebaseActivity implements View.OnClickListener
{
    public static final String TAG = LinkedAccountsActivity.class.getSimpleName();

    public ImageView backButton;
    public Switch facebookSwitch;
    public Switch googleSwitch;
    public LoginButton facebookLoginButton;
    public Activity activity;
    public Context context;

    public FirebaseUser user;
    public FirebaseAuth firebaseAuth;
    public DatabaseReference database;
    public GoogleSignInClient googleSignInClient;
    public CallbackManager callbackManager;

    public boolean googleLinked;
    public boolean facebookLinked;

    /**
     * Only ever set to true in this class; it is set before a switch is unchecked after a failed
     * or cancelled link.
     */
    public boolean authFailed;

    public SimpListicApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_accounts);

        firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.f;
        database = FirebaseDatabase.b().c();
        activity = this;
        context = this;
        // Created before the login button registration below and fed every activity result, so it
        // must exist before either runs.
        callbackManager = new CallbackManagerImpl();

        // Sign-in options based on the default options, using the web client id
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.u;
        new HashSet<>();
        new HashMap<>();
        Objects.requireNonNull(defaultOptions, "null reference");
        HashSet<Scope> scopes = new HashSet<>(defaultOptions.x);
        boolean serverAuthCodeRequested = defaultOptions.A;
        boolean forceCodeForRefreshToken = defaultOptions.B;
        String serverClientId = defaultOptions.C;
        Account account = defaultOptions.y;
        String hostedDomain = defaultOptions.D;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.S(defaultOptions.E);
        String logSessionId = defaultOptions.F;
        String clientId = getString(R.string.default_web_client_id);
        b.e.b.c.c.a.f(clientId);
        b.e.b.c.c.a.c(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
        scopes.add(GoogleSignInOptions.q);
        if (scopes.contains(GoogleSignInOptions.t))
        {
            Scope overlappingScope = GoogleSignInOptions.s;
            if (scopes.contains(overlappingScope))
            {
                scopes.remove(overlappingScope);
            }
        }
        // A scope was added above, so the set is never empty here and this scope is always added.
        if (account == null || !scopes.isEmpty())
        {
            scopes.add(GoogleSignInOptions.r);
        }
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true, serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);
        googleSignInClient = new GoogleSignInClient(activity, options);

        backButton = findViewById(R.id.iv_back);

        facebookSwitch = findViewById(R.id.sw_facebook);
        googleSwitch = findViewById(R.id.sw_google);
        facebookLoginButton = findViewById(R.id.btn_fb_login);
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // With no user, both switches stay unchecked and both linked flags stay false.
        if (!AppUtils.isNull(user))
        {
            // Only the exact strings "facebook.com" and "google.com" check a switch; any other
            // entry is ignored.
            for (UserInfo profile : user.V())
            {
                if (profile.L().equals("facebook.com"))
                {
                    facebookLinked = true;
                    facebookSwitch.setChecked(true);
                }
                else if (profile.L().equals("google.com"))
                {
                    googleLinked = true;
                    googleSwitch.setChecked(true);
                }
            }

        }

        // Listeners are attached only after the switches show the linked state, so the setChecked
        // calls above do not fire them.
        backButton.setOnClickListener(this);
        facebookSwitch.setOnCheckedChangeListener(new FacebookToggleListener(this));
        googleSwitch.setOnCheckedChangeListener(new GoogleToggleListener(this));

        // Only the first callback manager registered on the button is kept
        FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
        facebookLoginButton.getLoginManager().k(callbackManager, loginCallback);
        if (facebookLoginButton.N == null)
        {
            facebookLoginButton.N = callbackManager;
        }
        else if (facebookLoginButton.N != callbackManager)
        {
            Log.w(LoginButton.x, "You're registering a callback on the one Facebook login button with two different callback managers. It's almost wrong and may cause unexpected results. Only the first callback manager will be used for handling activity result with androidx.");
        }

        application = (SimpListicApplication) getApplication();
        application.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onClick(View view)
    {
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

    /**
     * Requires a non-null user, which is dereferenced before any callback is added.
     */
    public final void linkGoogleAccount(GoogleSignInAccount account)
    {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.q);
        GoogleAuthCredential credential = new GoogleAuthCredential(account.r, null);

        Task<AuthResult> task = user.Z(credential);
        task.c(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task)
            {
                DialogHelper.hideProgress();
                Snackbar snackbar;
                // A successful task with a null result is treated as a failure.
                if (task.t() && !AppUtils.isNull(task.p()))
                {
                    Log.d(TAG, "Google linkWithCredential:success");

                    // The user is replaced with the one from the result, so later calls such as
                    // loadShoppingLists read it.
                    user = task.p().A();
                    googleLinked = true;
                    snackbar = Snackbar.j(findViewById(R.id.rl_container), "Google Account Successfully Linked.", Snackbar.LENGTH_SHORT);
                }
                else
                {
                    Log.w(TAG, "Google linkWithCredential:failure", task.o());

                    // Set before unchecking, because unchecking fires the GoogleToggleListener
                    // attached in onCreate.
                    authFailed = true;
                    googleSwitch.setChecked(false);
                    // A null exception leaves the message with an empty suffix.
                    snackbar = Snackbar.j(findViewById(R.id.rl_container), "Google Authentication Failed. " + (!AppUtils.isNull(task.o()) ? task.o().getLocalizedMessage() : ""), Snackbar.LENGTH_SHORT);
                }

                snackbar.m();
            }
        });
        task.a(new OnCanceledListener()
        {
            @Override
            public void b()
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

        // Must follow super.finish() so the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, whatever the request code.
        callbackManager.r(requestCode, resultCode, data);
        // Result of the Google sign-in intent
        if (requestCode == 123)
        {
            Task<GoogleSignInAccount> task = a0.f(data);
            try
            {
                GoogleSignInAccount account = task.q(ApiException.class);
                linkGoogleAccount(account);
            }
            catch (ApiException e)
            {
                Log.w(TAG, "Google sign in failed", e);
                authFailed = true;
                googleSwitch.setChecked(false);
                String text;
                // Only a network error gets the retry message; every other status gets the generic
                // one.
                if (e.p.v == CommonStatusCodes.NETWORK_ERROR)
                {
                    text = "Network connection issues. Please try again in a moment.";
                }
                else
                {
                    text = "Google Sign In Failed.";
                }
                Snackbar.j(findViewById(R.id.rl_container), text, Snackbar.LENGTH_SHORT).m();
                // On this failure path the progress dialog is hidden here, since linkGoogleAccount
                // is never reached.
                DialogHelper.hideProgress();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        application.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        application.onActivityResumed(this);
    }

    public static void signOut(final LinkedAccountsActivity activity)
    {
        DialogHelper.showProgress(activity.context);

        // Clears every key in the "sharedPrefs" file; apply() writes to disk asynchronously.
        activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().clear().apply();

        FirebaseAuth.getInstance().g();
        LoginManager.b().i();

        // Sign-in options based on the default options, using the web client id
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.u;
        new HashSet<>();
        new HashMap<>();
        Objects.requireNonNull(defaultOptions, "null reference");
        HashSet<Scope> scopes = new HashSet<>(defaultOptions.x);
        boolean serverAuthCodeRequested = defaultOptions.A;
        boolean forceCodeForRefreshToken = defaultOptions.B;
        String serverClientId = defaultOptions.C;
        Account account = defaultOptions.y;
        String hostedDomain = defaultOptions.D;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.S(defaultOptions.E);
        String logSessionId = defaultOptions.F;
        String clientId = activity.getString(R.string.default_web_client_id);
        b.e.b.c.c.a.f(clientId);
        b.e.b.c.c.a.c(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
        scopes.add(GoogleSignInOptions.q);
        if (scopes.contains(GoogleSignInOptions.t))
        {
            Scope overlappingScope = GoogleSignInOptions.s;
            if (scopes.contains(overlappingScope))
            {
                scopes.remove(overlappingScope);
            }
        }
        if (account == null || !scopes.isEmpty())
        {
            scopes.add(GoogleSignInOptions.r);
        }
        // Built the same way as the options in onCreate.
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true, serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);

        // Uses a fresh client built from the activity context, not the activity's
        // googleSignInClient field.
        GoogleSignInClient googleSignInClient = new GoogleSignInClient(activity.context, options);
        Task<Void> task = googleSignInClient.g();
        // SignOutListener receives the result of the Google sign-out task.
        task.c(activity, new SignOutListener(activity));
    }

    public static void loadShoppingLists(final LinkedAccountsActivity activity)
    {
        DialogHelper.showProgress(activity.context);
        // Requires activity.user and activity.database to be set. Reads production/users/<value
        // from the current user>/data/shoppingLists.
        activity.loadData(activity.database.j("production").j("users").j(activity.user.X()).j("data").j("shoppingLists"), new LinkedAccountsListener(activity));
    }
}
