// Stand-in for Firebase Auth's FirebaseUser: the e-mail, and an unsigned ID token (JWT, alg none) carrying it.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * forceRefresh is ignored and the token is unsigned, unlike Firebase, which returns a token
     * signed by its servers.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String payload = "{\"iss\":\"https://securetoken.google.com\",\"email\":" + JSONObject.quote(email) + ",\"email_verified\":true}";
        return Tasks.forResult(new GetTokenResult(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload) + "."));
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
