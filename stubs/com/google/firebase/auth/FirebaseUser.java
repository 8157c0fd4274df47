// Stand-in for Firebase Authentication's user: its profile comes from the credentials linked to it.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    private final List<UserInfo> providerData = new ArrayList<>();
    private final List<AuthCredential> credentials = new ArrayList<>();
    private String email;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    void link(AuthCredential credential) {
        UserInfo info = FirebaseAuth.profileOf(credential);
        providerData.add(info);
        credentials.add(credential);
        auth.accounts.put(credential.key(), this);
        if (email == null) {
            email = info.getEmail();
        }
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        for (UserInfo info : providerData) {
            if (info.getDisplayName() != null) {
                return info.getDisplayName();
            }
        }
        return null;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        for (UserInfo info : providerData) {
            if (info.getPhotoUrl() != null) {
                return info.getPhotoUrl();
            }
        }
        return null;
    }

    public boolean isEmailVerified() {
        for (UserInfo info : providerData) {
            if (info.isEmailVerified() && info.getEmail() != null && info.getEmail().equals(email)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnonymous() {
        return providerData.isEmpty();
    }

    public List<? extends UserInfo> getProviderData() {
        // Only linked providers are listed here, whereas the SDK's list also holds an entry for
        // the "firebase" provider itself.
        return new ArrayList<>(providerData);
    }

    public Task<Void> delete() {
        // Deletion succeeds at once even offline, whereas Firebase can refuse it after an old
        // sign-in or without a connection.
        auth.forget(this);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser holder = auth.accounts.get(credential.key());
        if (holder != null) {
            return Tasks.forException(new IllegalStateException("This credential is already associated with a different user account."));
        }
        for (UserInfo info : providerData) {
            if (info.getProviderId().equals(credential.provider)) {
                return Tasks.forException(new IllegalStateException("User has already been linked to the given provider."));
            }
        }
        link(credential);
        return Tasks.forResult(new FirebaseAuth.Result(this, false));
    }

    public Task<AuthResult> unlink(String provider) {
        for (int i = 0; i < providerData.size(); i++) {
            if (providerData.get(i).getProviderId().equals(provider)) {
                providerData.remove(i);
                auth.accounts.remove(credentials.remove(i).key());
                return Tasks.forResult(new FirebaseAuth.Result(this, false));
            }
        }
        return Tasks.forException(new IllegalStateException("User was not linked to an account with the given provider."));
    }

    public Task<Void> updateEmail(String email) {
        // Any value is taken unchecked, whereas Firebase rejects a malformed address or one that
        // another account already uses.
        this.email = email;
        return Tasks.forResult(null);
    }

    static class Info implements UserInfo {
        private final String uid, providerId, displayName, email;
        private final Uri photoUrl;
        private final boolean emailVerified;

        Info(String uid, String providerId, String displayName, String email, Uri photoUrl, boolean emailVerified) {
            this.uid = uid;
            this.providerId = providerId;
            this.displayName = displayName;
            this.email = email;
            this.photoUrl = photoUrl;
            this.emailVerified = emailVerified;
        }

        public String getUid() { return uid; }
        public String getProviderId() { return providerId; }
        public String getDisplayName() { return displayName; }
        public String getEmail() { return email; }
        public Uri getPhotoUrl() { return photoUrl; }
        public boolean isEmailVerified() { return emailVerified; }
    }
}
