/*
 * Handles sign-in screen buttons: 0 toggles password visibility, 1 starts sign-in, and any other
 * action hides the loading overlay.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignIn;

public final class SignInPasswordListener implements View.OnClickListener {
    public final SignIn signIn;
    public final int action;

    public SignInPasswordListener(SignIn signIn, int action) {
        this.action = action;
        this.signIn = signIn;
    }

    @Override
    public void onClick(View v) {
        SignIn signIn = this.signIn;

        switch (this.action) {
            case 0: {
                try {
                    // attemptCount serves as the visibility flag: at 0 the click shows the text
                    // (input type 1, plain text) and sets it to 1; otherwise it hides it again
                    // (129, text password) and sets it to 0.
                    if (signIn.attemptCount == 0) {
                        signIn.attemptCount = 1;
                        signIn.passwordField.setInputType(1);
                        signIn.showPasswordButton.setImageResource(R.drawable.ic_visibility_on);
                    } else {
                        signIn.attemptCount = 0;
                        signIn.passwordField.setInputType(129);
                        signIn.showPasswordButton.setImageResource(R.drawable.ic_visibility_off);
                    }

                    EditText passwordField = signIn.passwordField;
                    // Puts the cursor back at the end of the existing text after the input type
                    // change.
                    passwordField.setSelection(passwordField.getText().length());
                } catch (Exception e) {
                }
                return;
            }
            case 1: {
                signIn.startSignIn();
                return;
            }
            default: {
                signIn.loadingDialog.setVisibility(View.GONE);
                return;
            }
        }
    }
}
