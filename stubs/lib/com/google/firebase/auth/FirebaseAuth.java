// Stand-in for Firebase Auth's FirebaseAuth: signs in the e-mail that a Google ID token carries.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Signs in offline from the e-mail in the token's payload, with no signature or expiry check,
     * unlike Firebase Auth, which verifies the credential with its backend.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = null;
        try {
            String payload = ((GoogleAuthCredential) credential).idToken.split("\\.")[1];
            email = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8)).optString("email", null);
        } catch (Exception ignored) {
        }
        if (email == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = new FirebaseUser(email);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(() -> user);
    }
}
