/*
 * Signs the user in with Google, Facebook or as an anonymous guest, stores a profile under
 * production/users/<uid> in the Realtime Database, then opens a shared shopping list, the last
 * list, the dashboard, or simply closes. A click starts a sign-in. Google results come back
 * through onActivityResult into firebaseAuthWithGoogle, and the guest path calls createUser
 * directly. createUser writes the profile, links any held Facebook credential, and then hands off
 * to openSharedShoppingList or openNextScreen. The fields userId, shoppingListOwnerId,
 * shoppingListId and facebookAuthCredential, plus the static AppUtils flags and pending lists,
 * carry state between these asynchronous steps.
 */
package com.zaldevo.simplistic.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.helpers.DialogHelper;
import app.listeners.BaseFirebaseActivity;
import app.listeners.DynamicLinkFailureListener;
import app.listeners.DynamicLinkSuccessListener;
import app.listeners.FacebookSignInCallback;
import app.listeners.PartnerUpdateCallback;
import app.listeners.ShoppingListWriteListener;
import app.model.Product;
import app.model.ShoppingList;
import app.model.UserProfile;
import app.util.AppUtils;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;
import com.zaldevo.simplistic.ui.ParallaxImageView;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseFirebaseActivity
        implements View.OnClickListener {

    /**
     * Receives this activity's create, resume and destroy events, forwarded from the matching
     * lifecycle methods.
     */
    public SimpListicApplication app;
    public static final String TAG = SplashActivity.class.getSimpleName();

    public TextView loginGoogle;
    public TextView loginFacebook;
    public TextView loginGuest;
    /**
     * Background image whose rotation-sensor listener is registered in onResume and unregistered
     * in onPause.
     */
    public ParallaxImageView parallaxImageView;

    /**
     * Both activity and context point at this instance; listeners and the static helpers below
     * reach the activity through them.
     */
    public Activity activity;
    public Context context;
    public SharedPreferences sharedPrefs;

    /**
     * Database root; every path written in this class starts with the "production" child.
     */
    public DatabaseReference databaseReference;

    public FirebaseAuth firebaseAuth;
    /**
     * Set after guest sign-in, Google sign-in or continueWithCurrentUser. firebaseAuthWithGoogle
     * reads it to find the earlier account, and openSharedShoppingList uses it to get the uid.
     */
    public FirebaseUser firebaseUser;

    /* START fields */

    public GoogleSignInClient googleSignInClient;

    /**
     * Must receive every activity result (see onActivityResult), or the Facebook SDK never reports
     * its login to FacebookSignInCallback.
     */
    public CallbackManager callbackManager;
    /**
     * When non-null, createUser links this credential to the signed-in user before it navigates.
     */
    public AuthCredential facebookAuthCredential;
    // Id of the previously signed-in user, whose data moves to the Google account
    public String userId;
    /**
     * When both this and shoppingListId are non-empty, createUser routes to openSharedShoppingList
     * instead of openNextScreen.
     */
    public String shoppingListOwnerId;
    public String shoppingListId;

    /* END fields */

    /*
     * START ACTIVITY AND LIFECYCLE EVENTS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before the window and content view are touched.
        super.onCreate(savedInstanceState);

        //Get window instance
        Window window = getWindow();

        // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR with a bitwise AND-NOT keeps every other
        // visibility flag, so status bar icons draw light against the black bar set below.
        int flags = window.getDecorView().getSystemUiVisibility(); // get current flag
        flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // remove light status bar flag
        window.getDecorView().setSystemUiVisibility(flags);

        //Set status bar color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_splash);

        /* START initialize fields */

        activity = this;
        context = this;
        // This file holds "isGuest" and "currentShoppingListId",
        // which openNextScreen reads on the next launch.
        sharedPrefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Created before the Facebook callback is registered against it further down.
        callbackManager = CallbackManager.Factory.create();
        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();

        /* START Google Sign In */

        // Configure Google Sign In: default options plus an ID token for the web client
        // firebaseAuthWithGoogle reads acct.getIdToken(). That token depends on the web client id
        // passed here.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

        // This client's sign-in intent is started by the Google button and answered in
        // onActivityResult under RC_SIGN_IN.
        googleSignInClient = GoogleSignIn.getClient(activity, gso);

        /* END Google Sign In */

        /* START initialize ui */

        loginGoogle = findViewById(R.id.tv_login_google);
        loginFacebook = findViewById(R.id.tv_login_fb);
        loginGuest = findViewById(R.id.tv_login_guest);

        parallaxImageView = findViewById(R.id.iv_background);
        // The base offsets equal the negative left and top margins set below, so the oversized
        // image starts out centred.
        parallaxImageView.baseY = -300;
        parallaxImageView.baseX = -200;
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) parallaxImageView.getLayoutParams();
        // Negative margins make the view 400 px wider and 600 px taller than its container, which
        // leaves room to shift it.
        params.setMargins(-200, -300, -200, -300);
        parallaxImageView.setLayoutParams(params);
        parallaxImageView.yScale = 1.5f;
        parallaxImageView.xScale = 1.7f;

        // All three buttons share onClick, which tells them apart by view id.
        loginGoogle.setOnClickListener(this);
        loginFacebook.setOnClickListener(this);
        loginGuest.setOnClickListener(this);

        /* END initialize ui */

        /* START set facebook login listener */

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookSignInCallback(this));

        /* END set facebook login listener */

        // deep linking parameters
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new DynamicLinkSuccessListener(this))
                .addOnFailureListener(this, new DynamicLinkFailureListener(this));

        /* END initialize fields */

        app = (SimpListicApplication) getApplication();
        // Forwarded after all fields are set, so the application sees a fully initialized
        // activity.
        app.onActivityCreated(this, savedInstanceState);

    }

    @Override
    public void onResume() {
        // super.onResume runs first, as Android requires.
        super.onResume();

        //Start the parallax drag sensors
        parallaxImageView.sensorManager.registerListener(parallaxImageView, parallaxImageView.rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Registering at the fastest sensor rate here is balanced by the unregister call in
        // onPause.
        app.onActivityResumed(this);
    }

    @Override
    public void onPause() {
        //Stop the parallax drag sensors
        parallaxImageView.sensorManager.unregisterListener(parallaxImageView);
        // The listener is removed before super.onPause, so no sensor events arrive while the
        // activity is paused.
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass the activity result to the Facebook SDK.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // The Facebook SDK sees the result first. Google results are then picked out by request
        // code.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Google sign-in intent
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in was cancelled or failed, and the catch
            // block below handles it.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                // A NETWORK_ERROR status gets a retry message, and every other status gets a
                // generic failure message.
                Snackbar.make(
                        findViewById(R.id.cl_container),
                        e.getStatusCode() == GoogleSignInStatusCodes.NETWORK_ERROR ?
                                "Network connection issues. Please try again in a moment." :
                                "Google Sign In Failed.",
                        Snackbar.LENGTH_SHORT)
                        .show();

                // Closes the progress dialog opened in onClick, because no later step runs on this
                // path.
                DialogHelper.hideProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // mis-clicking prevention
        if (!AppUtils.isClickAllowed()) {
            // AppUtils.isClickAllowed filters out rapid repeat taps before any sign-in starts.
            return;
        }

        switch (v.getId()) {
            case R.id.tv_login_google:

                // Each branch shows progress first; it is hidden on failure or in onDestroy.
                DialogHelper.showProgress(context);

                //Login with Google
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // The answer returns to onActivityResult with requestCode RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);

                break;
            case R.id.tv_login_fb:

                DialogHelper.showProgress(context);

                //Login with Facebook
                LoginManager loginManager = LoginManager.getInstance();
                List<String> permissions = Arrays.asList("email", "public_profile");
                // The result goes through callbackManager to FacebookSignInCallback.
                loginManager.logInWithReadPermissions(this, permissions);

                break;
            case R.id.tv_login_guest:

                DialogHelper.showProgress(context);

                //Login as Guest
                firebaseAuth.signInAnonymously()
                        .addOnCompleteListener(
                                this,
                                new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            // Sign in success, update UI with the signed-in user's information
                                            Log.d(TAG, "signInAnonymously:success");
                                            // Recorded before createUser, so that later screens
                                            // reading "isGuest" see the guest state.
                                            sharedPrefs.edit().putBoolean("isGuest", true).apply();
                                            firebaseUser = firebaseAuth.getCurrentUser();
                                            // A null previousData means no earlier user data is
                                            // copied into the profile.
                                            createUser(firebaseUser, null);
                                        } else {
                                            // If sign in fails, display a message to the user.
                                            if (!AppUtils.isNull(task.getException())) {
                                                Log.w(TAG, "signInAnonymously:failure", task.getException());
                                                Snackbar.make(
                                                        findViewById(R.id.cl_container),
                                                        task.getException().getLocalizedMessage().contains("network error") ?
                                                                "Network connection issues. Please try again in a moment." :
                                                                "Anonymous Authentication Failed.",
                                                        Snackbar.LENGTH_SHORT)
                                                        .show();

                                                DialogHelper.hideProgress();
                                            }
                                        }
                                    }
                                });

                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition applies only when the screen was opened from inside the app.
        if (AppUtils.openedFromApp) {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    @Override
    public void onDestroy() {
        // Reset so that a later launch of this screen routes through openNextScreen normally.
        AppUtils.openedFromApp = false;
        DialogHelper.hideProgress();
        app.onActivityDestroyed(this);
        super.onDestroy();
    }

    /*
     * END ACTIVITY AND LIFECYCLE EVENTS
     */

    /*
     * START HELPERS
     */

    // Request code for the Google sign-in intent
    private static final int RC_SIGN_IN = 123;

    /**
     * Exchanges the Google ID token for a Firebase session. If a user was already signed in, its
     * uid goes into userId and that Firebase account is deleted. On success, either pending guest
     * products and lists are merged into the Google account, or, for a brand-new Google account
     * with a recorded userId, the old user's whole data node is copied across.
     */
    public final void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // The earlier uid is saved before delete(), because the copy and cleanup branches below
        // need it. The delete task is not waited on.
        if (!AppUtils.isNull(firebaseUser)) {
            userId = firebaseUser.getUid();
            firebaseUser.delete();
        }

        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(
                        activity,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.d(TAG, "Google signInWithCredential:success");
                                    // The merge branch runs when there was no earlier user, the
                                    // result or its extra info is missing, or isNewUser() on the
                                    // extra info is false. Only a recorded userId together with
                                    // isNewUser() leads to the data-copy branch below.
                                    if (AppUtils.isEmpty(userId) ||
                                            AppUtils.isNull(task.getResult()) || AppUtils.isNull(task.getResult().getAdditionalUserInfo()) ||
                                            !task.getResult().getAdditionalUserInfo().isNewUser()) {
                                        // Carry the pending guest data over to the signed-in account
                                        firebaseUser = firebaseAuth.getCurrentUser();

                                        // Each pending product is read at its productHistory path
                                        // in the signed-in account and then merged. The reads are
                                        // asynchronous, so the loop finishes before any merge
                                        // runs.
                                        if (!AppUtils.isNull(AppUtils.pendingProducts)) {
                                            for (int j = 0; j < AppUtils.pendingProducts.size(); j++) {
                                                final Product productHistory = AppUtils.pendingProducts.get(j);
                                                Log.e("DATMUG", productHistory.getName());
                                                addInitializedListener(
                                                        databaseReference
                                                                .child("production")
                                                                .child("users")
                                                                .child(firebaseUser.getUid())
                                                                .child("data")
                                                                .child("productHistory")
                                                                .child(productHistory.getId()),
                                                        new ValueEventListener() {
                                                            @Override
                                                            public void onCancelled(DatabaseError error) {
                                                                Log.e("DATMUG", "on canceled: " + error.getMessage());
                                                            }

                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                // For an existing entry the weights add up. For
                                                                // example, a stored weight of 5 plus a pending
                                                                // weight of 2 writes 7. Otherwise the whole product
                                                                // is stored.
                                                                if (!AppUtils.isNull(dataSnapshot.getValue())) {
                                                                    Log.e("DATMUG", productHistory.getName() + " exists");
                                                                    HashMap<String, Object> dataCurrent = (HashMap<String, Object>) dataSnapshot.getValue();
                                                                    // Realtime Database returns whole numbers as Long,
                                                                    // hence this cast.
                                                                    long count = (Long) dataCurrent.get("weight");
                                                                    databaseReference
                                                                            .child("production")
                                                                            .child("users")
                                                                            .child(firebaseUser.getUid())
                                                                            .child("data")
                                                                            .child("productHistory")
                                                                            .child(productHistory.getId())
                                                                            .child("weight")
                                                                            .setValue(productHistory.getWeight() + count);
                                                                } else {
                                                                    Log.e("DATMUG", productHistory.getName() + " doesn't exist");
                                                                    databaseReference
                                                                            .child("production")
                                                                            .child("users")
                                                                            .child(firebaseUser.getUid())
                                                                            .child("data")
                                                                            .child("productHistory")
                                                                            .child(productHistory.getId())
                                                                            .setValue(productHistory);
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                            // Cleared right after the reads are queued; each
                                            // listener already holds its own final product
                                            // reference.
                                            AppUtils.pendingProducts.clear();
                                        }

                                        if (!AppUtils.isNull(AppUtils.pendingShoppingLists)) {
                                            for (int j = 0; j < AppUtils.pendingShoppingLists.size(); j++) {
                                                final ShoppingList shoppingListModel = AppUtils.pendingShoppingLists.get(j);
                                                // Marks the list as owned by this user with true.
                                                databaseReference
                                                        .child("production")
                                                        .child("users")
                                                        .child(firebaseUser.getUid())
                                                        .child("data")
                                                        .child("shoppingLists")
                                                        .child(shoppingListModel.getId())
                                                        .setValue(true);
                                                // Adds the new uid to the list's member map,
                                                // timestamped in epoch milliseconds.
                                                databaseReference
                                                        .child("production")
                                                        .child("shoppingLists")
                                                        .child(shoppingListModel.getId())
                                                        .child("users")
                                                        .child(firebaseUser.getUid())
                                                        .setValue(Calendar.getInstance().getTimeInMillis());
                                                // Drops the earlier uid from the list's members,
                                                // since that account was deleted above.
                                                databaseReference
                                                        .child("production")
                                                        .child("shoppingLists")
                                                        .child(shoppingListModel.getId())
                                                        .child("users")
                                                        .child(userId)
                                                        .removeValue();
                                                // Records a "new" invite entry for this list under
                                                // the signed-in uid.
                                                databaseReference
                                                        .child("production")
                                                        .child("shoppingListInvites")
                                                        .child(firebaseUser.getUid())
                                                        .child(shoppingListModel.getId())
                                                        .setValue("new");
                                            }
                                            AppUtils.pendingShoppingLists.clear();
                                        }

                                        // Cleared so that a later Google sign-in does not treat
                                        // this account as a previous user.
                                        userId = "";
                                        AppUtils.openedFromApp = false;

                                        // Marks the session as non-guest before createUser routes
                                        // onward.
                                        sharedPrefs.edit().putBoolean("isGuest", false).apply();
                                        createUser(firebaseUser, null);
                                    } else {
                                        // New Google account: copy the previous user's data into it
                                        addInitializedListener(
                                                databaseReference
                                                        .child("production")
                                                        .child("users")
                                                        .child(userId)
                                                        .child("data"),
                                                new ValueEventListener() {
                                                    // The old user's data is already in dataSnapshot, so
                                                    // it can be removed now and still be written under
                                                    // the new uid by createUser through previousData.
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        Log.d(TAG, "Google signInWithCredential:success");
                                                        AppUtils.openedFromApp = false;
                                                        sharedPrefs.edit().putBoolean("isGuest", false).apply();
                                                        databaseReference
                                                                .child("production")
                                                                .child("users")
                                                                .child(userId)
                                                                .removeValue();
                                                        firebaseUser = firebaseAuth.getCurrentUser();
                                                        createUser(firebaseUser, dataSnapshot);
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError error) {
                                                        // A cancelled read reports the outer sign-in task's
                                                        // exception, which is usually null here because that
                                                        // task succeeded.
                                                        Log.w(TAG, "Google signInWithCredential:failure", task.getException());
                                                        DialogHelper.hideProgress();
                                                        Snackbar.make(
                                                                findViewById(R.id.cl_container),
                                                                "Google Authentication Failed. " +
                                                                        (AppUtils.isNull(task.getException()) ? "" : task.getException().getLocalizedMessage()),
                                                                Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                        );
                                    }
                                } else {
                                    // If sign in fails, display a message to the user.
                                    Log.w(TAG, "Google signInWithCredential:failure", task.getException());
                                    // Sign-in failed, so no createUser call follows; the progress
                                    // dialog is closed here.
                                    DialogHelper.hideProgress();
                                    Snackbar.make(
                                            findViewById(R.id.cl_container),
                                            "Google Authentication Failed. " +
                                                    (AppUtils.isNull(task.getException()) ? "" : task.getException().getLocalizedMessage()),
                                            Snackbar.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }
                );
    }

    /**
     * Builds a UserProfile from the Firebase user and reads the existing node at
     * production/users/<uid>. A missing node is written whole, and an existing one gets only
     * isEmailVerified, name and photoUrl refreshed, so its data subtree survives. previousData,
     * when given, then replaces the data subtree. Navigation waits for Facebook linking when a
     * credential is held.
     */
    public final void createUser(final FirebaseUser user, final DataSnapshot previousData) {
        final UserProfile profile = new UserProfile(
                user.getUid(),
                user.getDisplayName(),
                user.getEmail(),
                user.getProviderId(),
                user.getPhotoUrl(),
                user.isEmailVerified(),
                user.isAnonymous()
        );

        addInitializedListener(
                databaseReference
                        .child("production")
                        .child("users")
                        .child(profile.id),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.e(TAG, "Users onDataChange");
                        // exists() is false for an absent node, for example on a first sign-in.
                        if (!dataSnapshot.exists()) {
                            databaseReference
                                    .child("production")
                                    .child("users")
                                    .child(profile.id)
                                    .setValue(profile);
                        } else {
                            databaseReference
                                    .child("production")
                                    .child("users")
                                    .child(profile.id)
                                    .child("isEmailVerified")
                                    .setValue(profile.isEmailVerified);
                            databaseReference
                                    .child("production")
                                    .child("users")
                                    .child(profile.id)
                                    .child("name")
                                    .setValue(profile.name);
                            databaseReference
                                    .child("production")
                                    .child("users")
                                    .child(profile.id)
                                    .child("photoUrl")
                                    .setValue(profile.photoUrl);
                        }

                        // Overwrites the whole data child with the earlier account's data, which
                        // firebaseAuthWithGoogle supplies for a brand-new Google account.
                        if (!AppUtils.isNull(previousData)) {
                            databaseReference
                                    .child("production")
                                    .child("users")
                                    .child(profile.id)
                                    .child("data")
                                    .setValue(previousData.getValue());
                        }

                        // Navigation runs inside the completion callback whether linking succeeds
                        // or fails; failure only adds a Snackbar.
                        if (!AppUtils.isNull(facebookAuthCredential)) {
                            // Link with Facebook
                            user
                                    .linkWithCredential(facebookAuthCredential)
                                    .addOnCompleteListener(
                                            new OnCompleteListener<AuthResult>() {

                                                @Override
                                                public void onComplete(Task<AuthResult> task) {
                                                    if (task.isSuccessful()) {
                                                        Log.d(TAG, "Facebook linkWithCredential:success");
                                                    } else {
                                                        Log.w(TAG, "Facebook linkWithCredential:failure", task.getException());
                                                        Snackbar.make(
                                                                findViewById(R.id.cl_container),
                                                                "Facebook Linking Failed.",
                                                                Snackbar.LENGTH_SHORT)
                                                                .show();
                                                    }

                                                    // Both deep-link ids must be non-empty to open the
                                                    // shared list; otherwise the normal next screen
                                                    // opens.
                                                    if (!AppUtils.isEmpty(shoppingListOwnerId) && !AppUtils.isEmpty(shoppingListId)) {
                                                        openSharedShoppingList(SplashActivity.this);
                                                    } else {
                                                        openNextScreen(SplashActivity.this);
                                                    }
                                                }
                                            }
                                    );
                        } else {
                            if (!AppUtils.isEmpty(shoppingListOwnerId) && !AppUtils.isEmpty(shoppingListId)) {
                                openSharedShoppingList(SplashActivity.this);
                            } else {
                                openNextScreen(SplashActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Cancellation is only logged, and no navigation happens on this path.
                        Log.e(TAG, "Users onCancelled");
                    }
                }
        );
    }

    // Joins the shopping list from the deep link and registers the partnership with its owner
    public static void openSharedShoppingList(SplashActivity activity) {
        // Stored so that openNextScreen opens this list on the next launch.
        activity.sharedPrefs.edit().putString("currentShoppingListId", activity.shoppingListId).apply();
        // Requires firebaseUser and shoppingListOwnerId to be non-null. The partner entry under
        // the owner is written only when the user is not the owner and isAnonymous() is false.
        if (!activity.shoppingListOwnerId.equals(activity.firebaseUser.getUid()) &&
                !activity.firebaseUser.isAnonymous()) {
            // PartnerUpdateCallback handles the partner entry at
            // production/partners/<owner>/<uid>.
            activity.addInitializedListener(
                    activity.databaseReference
                            .child("production")
                            .child("partners")
                            .child(activity.shoppingListOwnerId)
                            .child(activity.firebaseUser.getUid()),
                    new PartnerUpdateCallback(activity)
            );
        }
        // Adds the list to the user's shoppingLists with false, unlike the true that
        // firebaseAuthWithGoogle writes for the user's own lists. ShoppingListWriteListener
        // handles completion.
        activity.databaseReference
                .child("production")
                .child("users")
                .child(activity.firebaseUser.getUid())
                .child("data")
                .child("shoppingLists")
                .child(activity.shoppingListId)
                .setValue(Boolean.FALSE)
                .addOnCompleteListener(
                        new ShoppingListWriteListener(activity)
                );
    }

    // Opens the last shopping list or the dashboard, or just closes when opened from inside the app
    public static void openNextScreen(SplashActivity activity) {
        // When the screen was opened from inside the app it just finishes, returning to the
        // caller.
        if (!AppUtils.openedFromApp) {
            AppUtils.sessionStarted = true;
            // An empty default means no list was saved, so the dashboard opens instead.
            String shoppingListId = activity.sharedPrefs.getString("currentShoppingListId", "");
            if (!AppUtils.isEmpty(shoppingListId)) {
                Intent intent = new Intent(activity.context, MainActivity.class);
                intent.putExtra("currentShoppingListId", shoppingListId);
                // NEW_TASK together with CLEAR_TASK leaves MainActivity as the only activity in
                // the task, so Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity.context, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
            // Applies the same slide animation that finish() uses.
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            activity.finish();
        }
    }

    // Continues with the currently signed-in Firebase user, if any
    public static void continueWithCurrentUser(SplashActivity activity) {
        // The assignment also updates the field, which createUser and openSharedShoppingList read
        // later.
        FirebaseUser user = activity.firebaseUser = activity.firebaseAuth.getCurrentUser();
        // With no signed-in user, or when opened from the app, nothing happens and the sign-in
        // buttons stay available.
        if (!AppUtils.openedFromApp && !AppUtils.isNull(user)) {
            activity.createUser(activity.firebaseUser, null);
        }
    }

    /*
     * END HELPERS
     */

}
