// Stand-in for Firebase Authentication: a local sign-in service kept in memory, one per running application.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Application owner;

    // Every account this service knows, by "<provider>:<subject>" of each credential linked to it
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseAuth();
            owner = app;
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInAnonymously() {
        if (offline()) {
            return Tasks.forException(new IllegalStateException(NETWORK_ERROR));
        }
        currentUser = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        return Tasks.forResult(new Result(currentUser, true));
    }

    // The user that the credential belongs to signs in; an unknown credential makes a new account,
    // unless its e-mail already belongs to another account
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (offline()) {
            return Tasks.forException(new IllegalStateException(NETWORK_ERROR));
        }
        FirebaseUser user = accounts.get(credential.key());
        boolean isNew = user == null;
        if (isNew) {
            String email = profileOf(credential).getEmail();
            for (FirebaseUser known : accounts.values()) {
                if (email != null && email.equals(known.getEmail())) {
                    return Tasks.forException(new IllegalStateException("An account already exists with the same email address but different sign-in credentials."));
                }
            }
            user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
            user.link(credential);
        }
        currentUser = user;
        return Tasks.forResult(new Result(user, isNew));
    }

    // Signing in needs the service, so it fails as the SDK does when there is no connection
    static final String NETWORK_ERROR = "A network error (such as timeout, interrupted connection or unreachable host) has occurred.";

    private static boolean offline() {
        NetworkInfo network = ((ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public void signOut() {
        currentUser = null;
    }

    void forget(FirebaseUser user) {
        accounts.values().removeIf(u -> u == user);
        if (currentUser == user) {
            currentUser = null;
        }
    }

    // The claims of a Google ID token (a JWT); null for any other token
    static JSONObject claimsOf(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    // The profile a credential carries: a JWT's claims, nothing for other tokens
    static UserInfo profileOf(AuthCredential credential) {
        JSONObject claims = claimsOf(credential.token);
        if (claims == null) {
            claims = new JSONObject();
        }
        String photo = claims.optString("picture", null);
        return new FirebaseUser.Info(credential.subject(), credential.provider, claims.optString("name", null),
                claims.optString("email", null), photo == null ? null : Uri.parse(photo),
                claims.optBoolean("email_verified"));
    }

    static class Result implements AuthResult, AdditionalUserInfo {
        private final FirebaseUser user;
        private final boolean isNewUser;

        Result(FirebaseUser user, boolean isNewUser) {
            this.user = user;
            this.isNewUser = isNewUser;
        }

        public FirebaseUser getUser() {
            return user;
        }

        public AdditionalUserInfo getAdditionalUserInfo() {
            return this;
        }

        public boolean isNewUser() {
            return isNewUser;
        }
    }
}
