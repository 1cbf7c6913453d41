package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lordedor.indojek.SignUp;

/**
 * Kind 6: the FCM token task of SignUp; a successful result becomes its pendingToken.
 */
public final class CompletionListener implements OnCompleteListener {
    public final SignUp signUp;
    public final int kind;

    public CompletionListener(SignUp signUp, int kind) {
        this.signUp = signUp;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        if (kind == 6 && task.isSuccessful()) {
            signUp.pendingToken = (String) task.getResult();
        }
    }
}
