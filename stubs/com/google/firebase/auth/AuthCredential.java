// Stand-in for Firebase Authentication's AuthCredential: a provider and the token it issued.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    // The account a token names: a JWT's subject, else the token itself
    String subject() {
        org.json.JSONObject claims = FirebaseAuth.claimsOf(token);
        return claims == null ? token : claims.optString("sub", token);
    }

    String key() {
        return provider + ":" + subject();
    }
}
