/*
 * Holds a user's profile for the Firebase database: name, photo URL, the verified and anonymous
 * flags, and an e-mail placed in one of three fields by sign-in provider. id, weight and
 * addedTimestamp are @Exclude and kept only in memory.
 */
package app.model;

import android.net.Uri;

import app.util.AppUtils;

import com.google.firebase.database.Exclude;

public class UserProfile {

    public String email;
    public String emailFB;
    public String emailGoogle;
    public String name;
    public String photoUrl;
    public boolean isAnonymous;
    public boolean isEmailVerified;
    public @Exclude String id;
    public @Exclude int weight;
    public @Exclude long addedTimestamp;

    public UserProfile() {
    }

    // The e-mail goes to the field of the sign-in provider it came from
    public UserProfile(String id, String name, String email, String providerId, Uri photoUrl, boolean emailVerified, boolean isAnonymous) {
        this.id = id;
        this.name = name;
        // A missing photo Uri is stored as an empty string rather than null.
        this.photoUrl = AppUtils.isNull(photoUrl) ? "" : photoUrl.toString();
        this.isEmailVerified = emailVerified;
        this.isAnonymous = isAnonymous;
        if (!AppUtils.isEmpty(providerId) && providerId.equals("facebook.com")) {
            this.emailFB = email;
        } else if (!AppUtils.isEmpty(providerId) && providerId.equals("google.com")) {
            this.emailGoogle = email;
        } else {
            // Any provider id other than those two, including an empty one, leaves the address in
            // email.
            this.email = email;
        }
    }
}
