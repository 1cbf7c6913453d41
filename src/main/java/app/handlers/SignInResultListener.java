/*
 * Drives Google sign-in into Firebase authentication on the sign-in screen. onActivityResult takes
 * the Google sign-in intent, extracts the account's ID token and signs in to Firebase with it, and
 * SignInCallback kind 1 receives the outcome. onComplete serves two kinds of task: action 0 stores
 * a string result as the server response. Any other action expects a token result and starts
 * SignInRequest kind 2 on a background thread when the token is non-empty; a failed token task
 * shows the invalid-FID dialog.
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
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

import com.google.firebase.auth.GetTokenResult;

public final class SignInResultListener implements ActivityResultCallback, OnCompleteListener {
    public final SignIn signIn;
    public final int action;

    public SignInResultListener(SignIn signIn, int action) {
        this.action = action;
        this.signIn = signIn;
    }

    @Override
    public void onActivityResult(Object result_raw) {
        SignIn signIn = this.signIn;
        ActivityResult result = (ActivityResult) result_raw;

        // Any other result code than RESULT_OK, such as a cancelled sign-in, does nothing here.
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                // The loading overlay is shown before parsing, even if the intent then turns out
                // to be null or the sign-in task failed.
                signIn.loadingDialog.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

            Intent data = result.getData();
            if (data != null) {
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // Only an already successful task is handled; a failed one is ignored, leaving
                    // the overlay visible.
                    if (task.isSuccessful()) {
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            if (account != null) {
                                String idToken = account.getIdToken();
                                // The null second argument means no access token; only the ID
                                // token builds the Firebase credential.
                                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                                // Passing signIn as the activity scopes the listener to it, so it
                                // is removed when that activity stops.
                                signIn.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(signIn, new SignInCallback(signIn, 1));
                            }
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        SignIn signIn = this.signIn;

        switch (this.action) {
            case 0: {
                if (task.isSuccessful()) {
                    signIn.serverResponse = (String) task.getResult();
                }
                return;
            }
            default: {
                if (task.isSuccessful()) {
                    String token = ((GetTokenResult) task.getResult()).getToken();
                    // lastMessage receives the token even when it is null or empty; only a
                    // non-empty token proceeds to the server request.
                    signIn.lastMessage = token;

                    if (token != null && !token.equals("")) {
                        signIn.loadingDialog.setVisibility(View.VISIBLE);
                        new Thread(new SignInRequest(signIn, 2)).start();
                    }
                } else {
                    signIn.showInvalidFidDialog();
                }
                return;
            }
        }
    }
}
