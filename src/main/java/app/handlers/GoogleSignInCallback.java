/*
 * Carries a Google sign-in result into a Firebase sign-in for the EditAccount screen.
 * onActivityResult runs first: on RESULT_OK it shows the loading overlay, reads the
 * GoogleSignInAccount from the returned Intent and starts signInWithCredential with its ID token.
 * It registers a new instance of this class as that task's listener. onComplete then hides the
 * overlay and, on success, asks for a fresh ID token whose result goes to AuthCompleteHandler. The
 * overlay on EditAccount is the state both calls share.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.EditAccount;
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

/**
 * One type serves as both the activity-result callback and the Firebase task listener, so the same
 * EditAccount reference carries from one step to the next.
 */
public final class GoogleSignInCallback implements ActivityResultCallback, OnCompleteListener {
    public final EditAccount editAccount;

    public GoogleSignInCallback(EditAccount editAccount) {
        this.editAccount = editAccount;
    }

    @Override
    public final void onActivityResult(Object obj) {
        EditAccount editAccount = this.editAccount;
        ActivityResult activityResult = (ActivityResult) obj;
        // Any other result code, such as a cancelled picker, returns at once and leaves the
        // overlay untouched.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            try {
                editAccount.loadingOverlay.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
            // Becomes true only once a Firebase task is running. In that case onComplete hides the
            // overlay later; otherwise the block below hides it here, so the overlay is never left
            // showing.
            boolean started = false;
            Intent intent = activityResult.getData();
            if (intent != null) {
                try {
                    Task<GoogleSignInAccount> workerCallback = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    // The task is read at once, with no listener. A failed or unfinished task
                    // falls through with started still false.
                    if (workerCallback.isSuccessful()) {
                        try {
                            GoogleSignInAccount account = (GoogleSignInAccount) workerCallback.getResult(ApiException.class);
                            if (account != null) {
                                // Only the Google ID token is passed; the access-token argument is
                                // null.
                                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                                Task task = editAccount.firebaseAuth.signInWithCredential(credential);
                                // Registering with the activity ties the listener to its
                                // lifecycle, so it is removed when the activity stops.
                                task.addOnCompleteListener(editAccount, new GoogleSignInCallback(editAccount));
                                started = true;
                            }
                        } catch (ApiException googleException) {
                            googleException.printStackTrace();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (!started) {
                try {
                    editAccount.loadingOverlay.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void onComplete(Task task) {
        EditAccount editAccount = this.editAccount;
        try {
            editAccount.loadingOverlay.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
        if (task.isSuccessful()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                try {
                    // Passing true forces the ID token to be refreshed instead of returning a
                    // cached one.
                    Task taskOfUser = user.getIdToken(true);
                    taskOfUser.addOnCompleteListener(new AuthCompleteHandler(0, editAccount, user));
                } catch (Exception exception) {
                }
            }
        } else {
            // Only an invalid-user failure shows a dialog. Any other failure ends with just the
            // overlay hidden.
            if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                editAccount.showInvalidIdDialog();
            }
        }
    }
}
