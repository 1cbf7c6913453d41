/*
 * Drives a Google sign-in followed by Firebase authentication for a SignIn activity.
 * onActivityResult reads the Google account from the returned intent, turns its ID token into a
 * Firebase credential, and signs in with a new SignInCallback of kind 2 as the completion
 * listener. onComplete then hides the loading view and, on success, requests a forced-refresh ID
 * token for the current Firebase user. It hands that token to SignInResultListener for kind 1 or
 * to AuthCompleteHandler for any other kind. A FirebaseAuthInvalidUserException shows the
 * invalid-account dialog; other failures only hide the loading view.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.SignIn;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.GoogleAuthProvider;

public final class SignInCallback implements ActivityResultCallback, OnCompleteListener {
    public final SignIn signIn;
    /**
     * Chooses the onComplete branch; onActivityResult does not use it.
     */
    public final int kind;

    public SignInCallback(SignIn signIn, int kind) {
        this.kind = kind;
        this.signIn = signIn;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Any other result than RESULT_OK, such as a cancel, is ignored, and the loading view is
        // not shown.
        if (((ActivityResult) obj).getResultCode() == Activity.RESULT_OK) {
            try {
                signIn.loadingDialog.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
            Intent data = ((ActivityResult) obj).getData();
            if (data != null) {
                try {
                    // A failed or throwing account task is only printed. With result null, no
                    // Firebase sign-in is attempted, and the loading view is hidden again.
                    Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (accountTask.isSuccessful()) {
                        GoogleSignInAccount result = null;
                        try {
                            result = (GoogleSignInAccount) accountTask.getResult(ApiException.class);
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            String str = result.getIdToken();
                            // The second argument is the access token, passed as null, so only the
                            // ID token is used for the credential.
                            AuthCredential googleAuthCredential = GoogleAuthProvider.getCredential(str, null);
                            signIn.firebaseAuth.signInWithCredential(googleAuthCredential).addOnCompleteListener(signIn, new SignInCallback(signIn, 2));
                            // Returning here leaves the loading view visible until onComplete of
                            // the kind 2 callback hides it.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached for a null intent, an unsuccessful account task or a null account, and hides
            // the loading view that was shown above.
            try {
                signIn.loadingDialog.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 1:
                try {
                    signIn.loadingDialog.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        try {
                            // getIdToken(true) forces a fresh token from Firebase instead of a
                            // cached one; an exception while registering the listener is dropped,
                            // and the loading view stays hidden.
                            currentUser.getIdToken(true).addOnCompleteListener(new SignInResultListener(signIn, 2));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Failures with any other cause show no message; the user only sees the
                    // loading view disappear.
                    if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                        signIn.showInvalidFidDialog();
                    }
                }
                break;
            default:
                try {
                    signIn.loadingDialog.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        try {
                            // Works like kind 1, but the token result goes to AuthCompleteHandler
                            // together with the user object; this is the branch reached by the
                            // callback registered in onActivityResult, which uses kind 2.
                            currentUser.getIdToken(true).addOnCompleteListener(new AuthCompleteHandler(1, signIn, currentUser));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                        signIn.showInvalidFidDialog();
                    }
                }
                break;
        }
    }
}
