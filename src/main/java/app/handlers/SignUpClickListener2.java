/*
 * Click handler for the sign-up screen, chosen by mode. Mode 0 toggles the password field between
 * visible and masked text. Any other mode cleans the form fields into the SignUp fields and checks
 * them in a fixed order, showing one error toast for the first check that fails. When all pass, it
 * still needs a messaging token, a location and an FID token before it starts the registration
 * thread behind a loading layout.
 */
package app.handlers;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignUp;
import com.google.firebase.messaging.FirebaseMessaging;

import app.listeners.CompletionListener;

public final class SignUpClickListener2 implements View.OnClickListener {

    public final SignUp signUp;

    public final int mode;

    public SignUpClickListener2(SignUp signUp, int mode) {
        this.mode = mode;
        this.signUp = signUp;
    }

    @Override
    public void onClick(View v) {
        String unReal;
        String passwordMatch;

        switch (mode){
            case 0:
                try {
                // retryCount serves as the visibility flag here: 0 means masked, so a tap reveals
                // the password and sets it to 1.
                if (this.signUp.retryCount == 0) {
                    this.signUp.retryCount = 1;
                    this.signUp.etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.signUp.btnShowPassword.setImageResource(R.drawable.ic_visibility_on);
                } else {
                    this.signUp.retryCount = 0;
                    this.signUp.etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.signUp.btnShowPassword.setImageResource(R.drawable.ic_visibility_off);
                }
                // Puts the cursor back at the end of the text after the input type change.
                signUp.etPassword.setSelection(signUp.etPassword.getText().length());
            } catch (Exception ex) {
            }
                break;
            default:
            try {
                // The name keeps only letters and spaces, and both password fields keep only
                // letters and digits, so the password check runs on the cleaned values: "ab#c12"
                // is compared as "abc12".
                signUp.unusedText = signUp.etName.getText().toString().replaceAll("[^A-Za-z ]","");
                signUp.tempTextA = signUp.etPassword.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
                unReal = signUp.etRetypePassword.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
                signUp.tempTextB = signUp.etPhone.getText().toString().trim();
                signUp.tempTextC = signUp.etReferral.getText().toString().trim();

                // The email is not read from a field here; currentEmail2 must already be set, or
                // the empty-form toast shows.
                if (signUp.unusedText.equals("") || signUp.currentEmail2.equals("") || signUp.tempTextA.equals("") || unReal.equals("") || signUp.tempTextB.equals("")){
                    Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrFormEmpty), Toast.LENGTH_LONG).show();
                } else if (!unReal.equals(signUp.tempTextA)){
                    Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrPasswordMismatch), Toast.LENGTH_LONG).show();
                } else {
                    // The country prefix becomes a leading zero: "+628123456789" turns into
                    // "08123456789", which has 11 characters and passes both the minimum length of
                    // 9 and the digits-only check.
                    signUp.tempTextB =   signUp.tempTextB.replace("+62","0");
                    if (signUp.tempTextB.length() < 9 || !signUp.tempTextB.matches("^[+]?[0-9]*$")) {
                        Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrPhoneUnvalid), Toast.LENGTH_LONG).show();
                    } else {
                        String email = signUp.currentEmail2;
                        if (!(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
                            Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrEmailUnvalid), Toast.LENGTH_LONG).show();
                        } else if (!signUp.tempTextA.equals(unReal) || signUp.tempTextA.length() < 5) {
                            Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrPasswordInvalid), Toast.LENGTH_LONG).show();
                        } else {

                            // The name must have at least 3 letters once spaces are removed, so "A
                            // B" fails with 2.
                            passwordMatch = signUp.unusedText.replaceAll(" ", "");

                            if (passwordMatch.equals("") || passwordMatch.length() < 3) {
                                Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrNameUnvalid), Toast.LENGTH_LONG).show();
                            } else if (!signUp.tosCheckBox.isChecked()){
                                Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrTOSAgrement), Toast.LENGTH_LONG).show();
                            } else {
                                // Each tap without a messaging token increments pendingState and
                                // asks for the token again; once pendingState passes 2, a
                                // connection error toast is shown as well.
                                if (signUp.pendingToken.equals("")) {
                                    signUp.pendingState++;
                                    if (signUp.checkPlayServices()) {
                                        try {
                                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new CompletionListener(signUp,6));
                                        } catch(Exception ex){
                                        }
                                    }
                                    if (signUp.pendingState > 2) {
                                        Toast.makeText(signUp, signUp.getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
                                    }
                                } else if (signUp.latitude == 0.0 && signUp.longitude == 0.0) {
                                        signUp.checkGpsEnabled();
                                } else if (signUp.fidToken.equals("")) {
                                    signUp.showMessageDialog(signUp.getResources().getString(R.string.ErrFIDInvalid));
                                } else {
                                    signUp.loadingLayout.setVisibility(View.VISIBLE);
                                    // Registration runs on a new thread with mode 10, and the
                                    // loading layout is shown first.
                                    new Thread(new androidx.activity.g_2(signUp,10)).start();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            break;
        }
    }
}
