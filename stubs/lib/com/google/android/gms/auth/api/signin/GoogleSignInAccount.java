// Stand-in for Google Sign-In's GoogleSignInAccount: the e-mail, and an unsigned ID token (JWT, alg none) carrying it.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email) {
        this.email = email;
        // The token is always set and unsigned, unlike the real account's Google-signed token,
        // which is null unless requested.
        this.idToken = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                + part("{\"iss\":\"https://accounts.google.com\",\"email\":" + JSONObject.quote(email) + ",\"email_verified\":true}") + ".";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
