/*
 * Dispatches several callback kinds through one class, casting the two stored objects according to
 * which callback fires and, for task completion, according to mode. When a token task completes,
 * mode 1 forwards the user's token and email from SignIn to SignUp, and mode 0 fills EditAccount's
 * email field and shows a note dialog. Any other mode hands an Intent to an f7.i_2. The b, c and
 * then methods ignore mode: they treat first and second as a pair of handlers, as a target and its
 * argument, or as an owner and a tag to remove from its b field.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SignIn;
import com.lordedor.indojek.SignUp;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public final class AuthCompleteHandler implements OnCompleteListener, m2.b_2.a_2, y6.a_2.a_3, Continuation {
    /**
     * Selects the onComplete branch: 0 picks the EditAccount path, 1 the SignIn path, and any
     * other value the f7.i_2 path; no other method reads it.
     */
    public final int mode;
    /**
     * The runtime types of first and second must match the casts used by whichever callback or
     * mode this instance serves, or that callback throws a ClassCastException.
     */
    public final Object first;
    public final Object second;

    public AuthCompleteHandler(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onComplete(Task task) {
        switch (mode) {
            case 1: {
                SignIn instance = (SignIn) first;
                FirebaseUser user = (FirebaseUser) second;

                // On failure nothing is stored on SignIn; only showInvalidFidDialog is called.
                if (task.isSuccessful()) {
                    GetTokenResult result = (GetTokenResult) task.getResult();
                    instance.lastMessage = result.getToken();
                    instance.lastStatus = user.getEmail();

                    // SignUp is started, and SignIn finished, only for a non-null, non-empty
                    // token; otherwise the values stay stored and the screen does not change.
                    if (instance.lastMessage != null && !instance.lastMessage.equals("")) {
                        Intent signup = new Intent(instance, SignUp.class);
                        signup.putExtra("fid_token", instance.lastMessage);
                        signup.putExtra("current_email", instance.lastStatus);
                        instance.startActivity(signup);
                        instance.finish();
                    }
                } else {
                    instance.showInvalidFidDialog();
                }
                break;
            }

            // Reached for every mode other than 0 and 1.
            default: {
                f7.i_2 instance = (f7.i_2) first;
                Intent intent = (Intent) second;
                instance.a(intent);
                break;
            }

            case 0: {
                EditAccount instance = (EditAccount) first;
                FirebaseUser user = (FirebaseUser) second;

                if (task.isSuccessful()) {
                    GetTokenResult result = (GetTokenResult) task.getResult();
                    instance.password = result.getToken();
                    instance.retypedPassword = user.getEmail();

                    // The email returned with the token is written to the visible field and to
                    // cachedName, so both hold the same address.
                    instance.emailInput.setText(instance.retypedPassword);
                    instance.cachedName = instance.retypedPassword;

                    // A failure while building or showing the dialog is ignored, and the email
                    // already filled in stays in place.
                    try {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(instance, android.R.style.Theme_Holo_Light_Dialog);
                        dlg.setTitle(instance.getResources().getString(R.string.EditAccountXMLTVNote1));
                        dlg.setMessage(instance.getResources().getString(R.string.EditAccountXMLTVNote2));
                        dlg.setPositiveButton("OK", new DialogCancelListener(3));
                        AlertDialog alertDlg = dlg.create();

                        alertDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDlg.show();
                        // The message view is looked up only after show(), because the dialog
                        // creates its content views when it is shown.
                        TextView tv = (TextView) alertDlg.findViewById(android.R.id.message);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    } catch (Exception ex) {
                    }
                } else {
                    instance.showInvalidIdDialog();
                }
                break;
            }
        }
    }

    @Override
    public void b(y6.b_2 provider) {
        y6.a_2.a_3 firstHandler = (y6.a_2.a_3) first;
        y6.a_2.a_3 secondHandler = (y6.a_2.a_3) second;
        // Forwards the same provider to both handlers, first and then second.
        firstHandler.b(provider);
        secondHandler.b(provider);
    }

    @Override
    public Object c() {
        k2.k_2 target = (k2.k_2) first;
        e2.s_2 argument = (e2.s_2) second;
        // Passes argument to the h method of target's c field and returns that result unchanged.
        return target.c.h(argument);
    }

    @Override
    public Object then(Task task) {
        f7.z instance = (f7.z) first;
        String tag = (String) second;
        // Locks on the owner so the removal of tag from its b field cannot interleave with other
        // blocks synchronized on that object; the task itself is returned as the continuation's
        // result.
        synchronized (instance) {
            instance.b.remove(tag);
            return task;
        }
    }
}
