/*
 * Robolectric tests drive SplashActivity through each sign-in path (guest, Google, Facebook, an
 * already signed-in user and a shared link), then check the database entries, preferences,
 * snackbars and next screen that result. Each test first prepares auth and database state. It then
 * calls launch, which builds the activity and stores the controller and activity that the tap,
 * answer and next helpers act on. Google's screen is answered by feeding a result intent back
 * through the activity shadow, and Facebook's by calling the app's callback directly. Tokens come
 * from jwt, so the names, emails and photos asserted later can be predicted from the sub passed
 * in.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.zaldevo.simplistic.ui.ParallaxImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.model.Product;
import app.model.ShoppingList;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests read isGuest, dateAppLastOpened and
     * currentShoppingListId from this file, so its name must match the one the app writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sharedPrefs", 0);
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Replaced on every launch, so a test that launches twice must destroy the first controller
     * itself, as shareLinkJoinsTheList does.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    @Before
    public void reset() {
        // These static fields outlive a single test instance, so hand-off values set by one test
        // would leak into the next without this reset.
        AppUtils.openedFromApp = false;
        AppUtils.pendingProducts = null;
        AppUtils.pendingShoppingLists = null;
    }

    // The next screen clears the task, which destroys this one (and closes its progress dialog)
    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static String jwt(String sub) {
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@mail.example\",\"name\":\"" + sub
                + " Doe\",\"picture\":\"https://img.example/" + sub + "\",\"email_verified\":true}";
        // URL_SAFE with NO_PADDING and NO_WRAP gives the token alphabet with no trailing '=' and
        // no line break, which would otherwise split the token.
        return "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
    }

    /**
     * Creates an existing account straight through FirebaseAuth, without the activity; the
     * returned uid is the one later activity-driven sign-ins are expected to land on.
     */
    private String signInWithGoogle(String sub) {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(jwt(sub), null));
        return auth.getUid();
    }

    // What Google's sign-in screen hands back: the account, as play-services-auth reads it from the result
    private static Intent googleResult(String sub) throws Exception {
        // tokenId carries the same jwt(sub) that signInWithGoogle uses, so both name the same
        // subject and email.
        JSONObject account = new JSONObject().put("id", sub).put("tokenId", jwt(sub)).put("email", sub + "@mail.example")
                .put("expirationTime", "9999999999").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", sub);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
    }

    private SplashActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the splash
        // logic has already run when this returns.
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        splash = controller.get();
        Db.idle();
        return splash;
    }

    private SplashActivity launch() {
        return launch(new Intent(app, SplashActivity.class));
    }

    private void tap(int id) {
        // Advances the main looper by 600 ms of virtual time so that work the activity posted with
        // up to that delay runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        splash.findViewById(id).performClick();
        Db.idle();
    }

    private void answerGoogle(int resultCode, Intent result) {
        // Takes the oldest activity queued as started for result; if the tap started nothing this
        // is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        // Checks that the Google sign-in launch used request code 123, so the result goes back
        // under that code.
        assertEquals(123, request.requestCode);
        // receiveResult routes the answer into the activity's onActivityResult, as if the Google
        // screen had finished.
        shadowOf(splash).receiveResult(request.intent, resultCode, result);
        Db.idle();
    }

    /**
     * Each call removes the oldest started intent from the shadow's queue, so a second call
     * reports the next one. The result joins the class name and the currentShoppingListId extra,
     * e.g. the dashboard's full name followed by " null" when the extra is absent; null means
     * nothing was started.
     */
    private String next() {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("currentShoppingListId");
    }

    private String snackbar() {
        Db.idle();
        TextView text = splash.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Builds a map from alternating key/value arguments: map("a", 1, "b", 2) gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException,
     * and a repeated key keeps its later value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void appStartShowsTheSignInButtons() {
        // Uses the manifest's launcher intent, so this proves SplashActivity is the entry point
        // and not just that it can be built.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        launch(start);
        for (int id : new int[]{R.id.tv_login_google, R.id.tv_login_fb, R.id.tv_login_guest}) {
            assertTrue(splash.findViewById(id).isShown());
        }
        assertTrue(FacebookSdk.isInitialized());
        // 0 is the default for a missing key, so a positive value proves that launch wrote the
        // timestamp.
        assertTrue(prefs.getLong("dateAppLastOpened", 0) > 0);
        // nobody is signed in: the buttons wait
        assertNull(next());
    }

    @Test
    public void signInAsGuestOpensTheDashboard() {
        launch();
        tap(R.id.tv_login_guest);
        String uid = auth.getUid();
        assertTrue(prefs.getBoolean("isGuest", false));
        assertEquals(true, Db.get("production/users/" + uid + "/isAnonymous"));
        assertEquals(DashboardActivity.class.getName() + " null", next());
    }

    @Test
    public void guestSignInWithoutConnectionSaysSo() {
        // With the active network set to null, ConnectivityManager reports no connection for the
        // rest of this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        tap(R.id.tv_login_guest);
        assertEquals("Network connection issues. Please try again in a moment.", snackbar());
        // The tap opened this dialog; it must be dismissed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(auth.getCurrentUser());
        assertNull(next());
    }

    @Test
    public void signInWithGoogleMergesTheGuestIntoTheAccount() throws Exception {
        String uid = signInWithGoogle("bob");
        // bob's account already holds productHistory p1 at weight 3, a name that will be
        // overwritten and an emailGoogle value that must survive.
        Db.put("production/users/" + uid, map("name", "Old", "emailGoogle", "kept",
                "data", map("productHistory", map("p1", map("name", "Milk", "weight", 3)))));
        // Signing in anonymously replaces bob as the current user, so the activity starts from a
        // guest whose uid differs from bob's.
        auth.signInAnonymously();
        String guest = auth.getUid();
        Db.put("production/shoppingLists/L1/users/" + guest, 1);
        Product milk = new Product(1, "Milk", "", 2, 2);
        milk.setId("p1");
        Product eggs = new Product(1, "Eggs", "", 4, 4);
        eggs.setId("p2");
        ShoppingList list = new ShoppingList();
        list.setId("L1");
        // as the dashboard's "sign me in" leaves them
        AppUtils.openedFromApp = true;
        AppUtils.pendingProducts = new ArrayList<>(Arrays.asList(milk, eggs));
        AppUtils.pendingShoppingLists = new ArrayList<>(Collections.singletonList(list));

        launch();
        tap(R.id.tv_login_google);
        answerGoogle(Activity.RESULT_OK, googleResult("bob"));
        assertEquals(uid, auth.getUid());
        String user = "production/users/" + uid;
        // p1 had weight 3 and the pending Milk adds 2, giving 5; p2 did not exist, so it takes the
        // pending Eggs' 4.
        assertEquals(5L, Db.get(user + "/data/productHistory/p1/weight"));
        assertEquals(4L, Db.get(user + "/data/productHistory/p2/weight"));
        assertEquals(true, Db.get(user + "/data/shoppingLists/L1"));
        assertNotNull(Db.get("production/shoppingLists/L1/users/" + uid));
        // The guest's list membership is moved, not copied.
        assertNull(Db.get("production/shoppingLists/L1/users/" + guest));
        assertEquals("new", Db.get("production/shoppingListInvites/" + uid + "/L1"));
        assertEquals("bob Doe", Db.get(user + "/name"));
        assertEquals("https://img.example/bob", Db.get(user + "/photoUrl"));
        assertEquals(true, Db.get(user + "/isEmailVerified"));
        // emailGoogle keeps its earlier value, while name changes from Old to the token's bob Doe.
        assertEquals("kept", Db.get(user + "/emailGoogle"));
        assertFalse(prefs.getBoolean("isGuest", true));
        assertEquals(DashboardActivity.class.getName() + " null", next());
    }

    @Test
    public void newGoogleAccountTakesOverTheGuestsData() throws Exception {
        // No account exists yet for cyd, so this sign-in creates a new user instead of merging
        // into an old one.
        auth.signInAnonymously();
        String guest = auth.getUid();
        Db.put("production/users/" + guest, map("isAnonymous", true, "data", map("shoppingLists", map("L2", true))));
        AppUtils.openedFromApp = true;
        launch();
        tap(R.id.tv_login_google);
        answerGoogle(Activity.RESULT_OK, googleResult("cyd"));
        String uid = auth.getUid();
        assertEquals(true, Db.get("production/users/" + uid + "/data/shoppingLists/L2"));
        assertEquals("cyd Doe", Db.get("production/users/" + uid + "/name"));
        // The whole guest node is deleted once its lists have moved to the new uid.
        assertNull(Db.get("production/users/" + guest));
    }

    @Test
    public void failedGoogleSignInSaysSo() {
        launch();
        tap(R.id.tv_login_google);
        answerGoogle(Activity.RESULT_CANCELED, null);
        assertEquals("Google Sign In Failed.", snackbar());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second tap after the failure must start sign-in again, so the failure path leaves the
        // button usable.
        tap(R.id.tv_login_google);
        // RESULT_OK alone is not success: a NETWORK_ERROR status under googleSignInStatus gives
        // the network message instead of the generic one.
        answerGoogle(Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.NETWORK_ERROR)));
        assertEquals("Network connection issues. Please try again in a moment.", snackbar());
        assertNull(auth.getCurrentUser());
    }

    private void answerFacebook(String sub) {
        // The token string is jwt(sub), so it carries the same name and email claims as the Google
        // helpers; the user id is sub.
        AccessToken token = new AccessToken(jwt(sub), FacebookSdk.getApplicationId(), sub,
                Arrays.asList("email", "public_profile"), null, null, null, null, null, null);
        // Calls the app's Facebook callback directly with this activity instead of going through
        // FacebookActivity.
        new app.listeners.FacebookSignInCallback(splash).onSuccess(new LoginResult(token, null, null));
        Db.idle();
    }

    @Test
    public void signInWithFacebook() {
        launch();
        tap(R.id.tv_login_fb);
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // Facebook's screen cancelled: the registered callback says so and the progress closes
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook Sign In Failed.", snackbar());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(R.id.tv_login_fb);
        answerFacebook("dee");
        String uid = auth.getUid();
        assertEquals("dee Doe", Db.get("production/users/" + uid + "/name"));
        assertEquals(DashboardActivity.class.getName() + " null", next());
    }

    @Test
    public void facebookEmailOfAGoogleAccountLinksToIt() throws Exception {
        // eve exists as a Google account and is signed out, so a Facebook sign-in with the same
        // email meets an existing account.
        String uid = signInWithGoogle("eve");
        auth.signOut();
        launch();
        tap(R.id.tv_login_fb);
        answerFacebook("eve");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fb_email_exists), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Confirming starts Google sign-in, which answerGoogle then answers for eve.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.idle();
        answerGoogle(Activity.RESULT_OK, googleResult("eve"));
        assertEquals(uid, auth.getUid());
        auth.signOut();
        // Signing in with the Facebook credential alone also gives eve's uid, which shows Facebook
        // was linked to the Google account rather than creating a second one.
        auth.signInWithCredential(FacebookAuthProvider.getCredential(jwt("eve")));
        assertEquals(uid, auth.getUid());
    }

    @Test
    public void signedInUserGoesStraightOnToTheLastList() {
        String uid = signInWithGoogle("fay");
        prefs.edit().putString("currentShoppingListId", "L3").apply();
        launch();
        // The name is in the database after launch alone, with no button tapped.
        assertEquals("fay Doe", Db.get("production/users/" + uid + "/name"));
        assertEquals(MainActivity.class.getName() + " L3", next());
    }

    @Test
    public void shareLinkJoinsTheList() {
        String uid = signInWithGoogle("gus");
        // The data parameter owner7-L9 names owner owner7 and list L9, as the paths below show.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/?data=owner7-L9")));
        // Partnership is recorded in both directions, each with value 1.
        assertEquals(1L, Db.get("production/partners/owner7/" + uid));
        assertEquals(1L, Db.get("production/partners/" + uid + "/owner7"));
        // The user's entry for L9 is false, unlike the true written for lists brought in by the
        // merge test.
        assertEquals(false, Db.get("production/users/" + uid + "/data/shoppingLists/L9"));
        assertNotNull(Db.get("production/shoppingLists/L9/users/" + uid));
        assertEquals(MainActivity.class.getName() + " L9", next());
        // a link that names no list goes on as a plain start does
        controller.destroy();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/?data=owner8")));
        assertNull(Db.get("production/partners/owner8"));
        // next still reports L9 even though this link names no list, so the id carries over from
        // the first visit.
        assertEquals(MainActivity.class.getName() + " L9", next());
    }

    @Test
    public void shareLinkAsGuestCountsNoPartners() {
        auth.signInAnonymously();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/?data=owner7-L9")));
        // A guest records no partners at all, yet still joins the list.
        assertNull(Db.get("production/partners"));
        assertNotNull(Db.get("production/shoppingLists/L9/users/" + auth.getUid()));
        assertEquals(MainActivity.class.getName() + " L9", next());
    }

    @Test
    public void parallaxBackgroundFollowsTheRotationSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is added before the activity is built, so it exists when the background view
        // registers for it.
        shadowOf(sensors).addSensor(rotation);
        // Built without launch, so splash stays unset; controller is still stored so that close
        // destroys the activity.
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ParallaxImageView background = controller.get().findViewById(R.id.iv_background);
        assertTrue(shadowOf(sensors).hasListener(background, rotation));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0.1f, 0.2f, 0.05f}).build());
        float x = background.getX(), y = background.getY();
        assertTrue(x != -200 && x > -400 && x < 0);
        assertTrue(y > -300 && y < 0);
        // Pausing removes the listener and resuming adds it back, so the view listens only while
        // the activity is resumed.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(background, rotation));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(background, rotation));
    }
}
