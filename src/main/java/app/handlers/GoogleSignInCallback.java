package app.handlers;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import apicall.ApiCallException;
import autherror.InvalidUserException;
import signin.SignInResults;

import com.lordedor.indojek.EditAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;

public final class GoogleSignInCallback implements ActivityResultCallback, OnCompleteListener {
    public final EditAccount editAccount;

    public GoogleSignInCallback(EditAccount editAccount) {
        this.editAccount = editAccount;
    }

    @Override
    public final void onActivityResult(Object obj) {
        EditAccount editAccount = this.editAccount;
        ActivityResult activityResult = (ActivityResult) obj;
        int delayG = EditAccount.RESULT_NONE;
        editAccount.getClass();
        if (activityResult.a == -1) {
            try {
                editAccount.loadingOverlay.setVisibility(0);
            } catch (Exception ignored) {
            }
            Intent intent = activityResult.b;
            if (intent != null) {
                try {
                    Task<GoogleSignInAccount> workerCallback = SignInResults.fromIntent(intent);
                    if (workerCallback.isSuccessful()) {
                        try {
                            GoogleSignInAccount account = (GoogleSignInAccount) workerCallback.getResult(ApiCallException.class);
                            if (account != null) {
                                GoogleAuthCredential credential = new GoogleAuthCredential(account.c, null);
                                Task task = editAccount.firebaseAuth.c(credential);
                                task.addOnCompleteListener(editAccount, new GoogleSignInCallback(editAccount));
                            }
                        } catch (ApiCallException googleException) {
                            googleException.printStackTrace();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onComplete(Task task) {
        EditAccount editAccount = this.editAccount;
        int mMessageCache = EditAccount.RESULT_NONE;
        editAccount.getClass();
        try {
            editAccount.loadingOverlay.setVisibility(8);
        } catch (Exception ignored) {
        }
        if (task.isSuccessful()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.f;
            if (user != null) {
                try {
                    FirebaseAuth otherAuth = FirebaseAuth.getInstance(user.L());
                    Task taskOfUser = otherAuth.j(user, true);
                    taskOfUser.addOnCompleteListener(new FirebaseReloadListener(0, editAccount, user));
                } catch (Exception exception) {
                }
            }
        } else {
            if (task.getException() instanceof InvalidUserException) {
                editAccount.showInvalidIdDialog();
            }
        }
    }
}
