/*
 * Checks that the linked-accounts screen's Google and Facebook switches mirror the signed-in
 * user's providers, and that toggling them links, unlinks or deletes the account. Each test first
 * builds a user through user(), then opens the screen, toggles a switch and answers whichever flow
 * follows: the Facebook login callback pulled out of the SDK by reflection, the Google sign-in
 * result fed back through receiveResult, or the unlink dialog. Most steps end with Db.idle(), so
 * queued main-looper callbacks run before the assertions read the switches, the snackbar or stored
 * data.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.zaldevo.simplistic.activities.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkedAccountsTest {
    /**
     * Obtained through getInstance(), the same way the screen obtains it, so the user that user()
     * builds is the one the activity sees.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private LinkedAccountsActivity screen;

    private static String jwt(String sub) {
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@mail.example\",\"name\":\"" + sub + "\"}";
        return "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
    }

    // A signed-in user holding the given providers, the first one signing in
    private FirebaseUser user(String... providers) {
        // The first provider signs in and each later one is linked to that user, so
        // user("facebook", "google") yields a user whose provider list starts with facebook.com.
        // Only "google" maps to a Google credential; any other name gets a Facebook credential.
        for (String p : providers) {
            String token = jwt(p + "-ann");
            AuthCredential credential = p.equals("google") ? GoogleAuthProvider.getCredential(token, null) : FacebookAuthProvider.getCredential(token);
            if (auth.getCurrentUser() == null) {
                auth.signInWithCredential(credential);
            } else {
                auth.getCurrentUser().linkWithCredential(credential);
            }
        }
        return auth.getCurrentUser();
    }

    // Opened from the dashboard drawer as the app opens it
    private void open() {
        // setup() takes the activity through create, start and resume, and the idle lets its first
        // reads and listeners deliver before the switches are checked.
        screen = Robolectric.buildActivity(LinkedAccountsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LinkedAccountsActivity.class)).setup().get();
        Db.idle();
    }

    private Switch sw(int id) {
        return screen.findViewById(id);
    }

    private void toggle(int id) {
        // The click flips the switch and fires its listener; the idle lets any dialog, login start
        // or snackbar that it triggers appear before the caller looks.
        sw(id).performClick();
        Db.idle();
    }

    private static List<String> providers(FirebaseUser user) {
        List<String> ids = new ArrayList<>();
        for (UserInfo info : user.getProviderData()) {
            ids.add(info.getProviderId());
        }
        return ids;
    }

    /**
     * Returns null when no snackbar view is attached, so a missing message fails the equality
     * check rather than throwing.
     */
    private String snackbar() {
        Db.idle();
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    // The "Unlink Account" dialog: its message, then the chosen button
    private String answerUnlink(int button) {
        // Takes the most recently shown dialog, so it must be called right after the toggle that
        // opened it; the message is read before the button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        Db.idle();
        return message;
    }

    // The callback the screen registered with the Facebook SDK for its login button
    @SuppressWarnings("unchecked")
    private FacebookCallback<LoginResult> facebook() throws Exception {
        // Reads CallbackManagerImpl's private callbacks map, keyed by request code, to find the
        // entry registered under the Login offset. It then returns the first field of that entry
        // whose declared type is exactly FacebookCallback, or null if there is none. This only
        // works if screen.callbackManager is the manager the login button registered with.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Object login = ((Map<Integer, Object>) callbacks.get(screen.callbackManager)).get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        for (Field field : login.getClass().getDeclaredFields()) {
            if (field.getType() == FacebookCallback.class) {
                field.setAccessible(true);
                return (FacebookCallback<LoginResult>) field.get(login);
            }
        }
        return null;
    }

    @Test
    public void showLinkedProviders() {
        // Only Google is linked, so the Google switch starts on and the Facebook switch starts
        // off.
        user("google");
        open();
        assertTrue(sw(R.id.sw_google).isChecked());
        assertFalse(sw(R.id.sw_facebook).isChecked());
    }

    @Test
    public void linkFacebook() throws Exception {
        FirebaseUser ann = user("google");
        // A Facebook token is already current when the screen opens, and the same token object is
        // later handed to onSuccess as the login result.
        AccessToken token = new AccessToken(jwt("facebook-ann"), FacebookSdk.getApplicationId(), "facebook-ann",
                Arrays.asList("email", "public_profile"), null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        open();
        // logged out first, else the login button would only offer to log out
        toggle(R.id.sw_facebook);
        // Turning the switch on must start the SDK's FacebookActivity for a result; that activity
        // never runs here, and the login is completed through the registered callback instead.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

        facebook().onSuccess(new LoginResult(token, null, null));
        assertEquals("Facebook Account Successfully Linked.", snackbar());
        // Google stays first and Facebook is appended, in the order the providers were added.
        assertEquals(Arrays.asList("google.com", "facebook.com"), providers(ann));
        assertTrue(sw(R.id.sw_facebook).isChecked());
    }

    @Test
    public void facebookCancelOrErrorTurnsTheSwitchBackOff() throws Exception {
        FirebaseUser ann = user("google");
        open();
        toggle(R.id.sw_facebook);
        // For a cancel the test checks no message, only that the switch is back off once the idle
        // has let the reset run.
        facebook().onCancel();
        Db.idle();
        assertFalse(sw(R.id.sw_facebook).isChecked());

        toggle(R.id.sw_facebook);
        facebook().onError(new FacebookException("boom"));
        // An error shows a message, turns the switch off and leaves the user with Google alone.
        assertEquals("Facebook Sign In Failed.", snackbar());
        assertFalse(sw(R.id.sw_facebook).isChecked());
        assertEquals(Arrays.asList("google.com"), providers(ann));
    }

    @Test
    public void unlinkFacebook() {
        // With two providers, unlinking one must keep the account and only drop that provider.
        FirebaseUser ann = user("facebook", "google");
        open();
        toggle(R.id.sw_facebook);
        // The negative button leaves the switch on and both providers in place.
        answerUnlink(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sw(R.id.sw_facebook).isChecked());
        assertEquals(2, providers(ann).size());

        toggle(R.id.sw_facebook);
        assertEquals("If you unlink your Facebook account, you will not be able to log in via Facebook.", answerUnlink(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Facebook Account Unlink Successful.", snackbar());
        assertEquals(Arrays.asList("google.com"), providers(ann));
        // Once Facebook is gone, the user's email is the Google address that jwt("google-ann")
        // carries.
        assertEquals("google-ann@mail.example", ann.getEmail());
        assertFalse(sw(R.id.sw_facebook).isChecked());
    }

    /**
     * The JSON carries the account id, a token from jwt, the email, a large expiry value and empty
     * granted scopes. The SDK's zaa factory turns it into a GoogleSignInAccount, placed under the
     * extra key "googleSignInAccount".
     */
    private static Intent googleResult(String sub) throws Exception {
        JSONObject account = new JSONObject().put("id", sub).put("tokenId", jwt(sub)).put("email", sub + "@mail.example")
                .put("expirationTime", "9999999999").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", sub);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
    }

    @Test
    public void linkAndUnlinkGoogle() throws Exception {
        FirebaseUser ann = user("facebook");
        open();
        toggle(R.id.sw_google);
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must start Google sign-in with request code 123; receiveResult returns the
        // result under the code of the matching started intent.
        assertEquals(123, signIn.requestCode);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, googleResult("google-ann"));
        assertEquals("Google Account Successfully Linked.", snackbar());
        assertEquals(Arrays.asList("facebook.com", "google.com"), providers(ann));

        toggle(R.id.sw_google);
        assertEquals("If you unlink your Google account, you will not be able to log in via Google.", answerUnlink(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Google Account Unlink Successful.", snackbar());
        assertEquals(Arrays.asList("facebook.com"), providers(ann));
        assertEquals("facebook-ann@mail.example", ann.getEmail());
    }

    @Test
    public void unlinkingTheLastProviderDeletesTheAccount() {
        // Seeds the data that deletion must clean up: the user's node, a shared list L1 whose
        // users map holds the user and bob, and partner entries in both directions between the
        // user and bob.
        String uid = user("google").getUid();
        Db.put("production/users/" + uid, new JSONMap().with("name", "Ann").with("data", new JSONMap().with("shoppingLists", new JSONMap().with("L1", false))));
        Db.put("production/shoppingLists/L1/users", new JSONMap().with(uid, 1).with("bob", 2));
        Db.put("production/partners/" + uid, new JSONMap().with("bob", 1));
        Db.put("production/partners/bob", new JSONMap().with(uid, 1).with("cy", 1));
        open();
        toggle(R.id.sw_google);
        assertEquals("If you unlink your Google account, your account will be deleted along with your data.", answerUnlink(DialogInterface.BUTTON_POSITIVE));
        Db.idle();

        // Numbers read back through the SDK come as Long, hence 2L and 1L. Bob keeps his place in
        // L1 and his other partner cy, while the deleted user's entries are gone.
        assertEquals(new JSONMap().with("bob", 2L), Db.get("production/shoppingLists/L1/users"));
        assertEquals(new JSONMap().with("cy", 1L), Db.get("production/partners/bob"));
        assertNull(Db.get("production/partners/" + uid));
        assertNull(Db.get("production/users/" + uid));
        assertNull(auth.getCurrentUser());
        // Signing in again with the same Google token must yield a different uid, so the old auth
        // user no longer exists.
        assertNotEquals(uid, auth.signInWithCredential(GoogleAuthProvider.getCredential(jwt("google-ann"), null)).getResult().getUser().getUid());
        // Deletion ends by starting SplashActivity and finishing this screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void back() {
        user("google");
        open();
        // The back arrow is pressed only after 600 ms of looper time, so any work the screen posts
        // with a delay after opening has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * A HashMap whose put can be chained, used to build nested values for Db.put and expected
     * values for Db.get. Equality is plain HashMap equality, so it can equal the maps the SDK
     * returns.
     */
    static class JSONMap extends java.util.HashMap<String, Object> {
        JSONMap with(String key, Object value) {
            put(key, value);
            return this;
        }
    }
}
