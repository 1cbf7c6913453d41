/*
 * Handles clicks on the sign-in screen. Mode 0 cleans and checks the typed credentials, then
 * either retries getting a token through requestFcmToken or starts the login request. Any other
 * mode launches the Google sign-in intent. The login request, SignInRequest mode 1 on a new
 * thread, starts only when serverResponse is not empty and both coordinates are nonzero.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignIn;

public final class SignInClickListener implements View.OnClickListener{

    public final int mode;
    public final SignIn signIn;

    public SignInClickListener(SignIn signIn, int mode) {
        this.mode = mode;
        this.signIn = signIn;
    }
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                SignIn signIn = this.signIn;
                try {

                    // With nothing in focus, currentFocus is null and hiding the keyboard throws.
                    // The catch lets the click go on.
                    View currentFocus = signIn.getCurrentFocus();
                    ((InputMethodManager) signIn.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

                } catch (Exception ignored) {
                }
                // Every "+62" becomes "0" and apostrophes are removed, so "+628123" becomes
                // "08123". The username is not trimmed, but the password on the next line is.
                signIn.authToken = signIn.usernameField.getText().toString().replace("+62", "0").replaceAll("'", "");
                signIn.pendingMessage = signIn.passwordField.getText().toString().replaceAll("'", "").trim();

                // A field that is empty after cleanup shows a toast and stops. A password made
                // only of spaces counts as empty.
                if (signIn.authToken.equals("") || signIn.pendingMessage.equals("")) {

                    Toast.makeText(signIn, signIn.getResources().getString(R.string.SignInFieldEmpty), Toast.LENGTH_LONG).show();
                    return;
                }
                // While serverResponse is empty, each click adds a retry and asks for the token
                // again if checkPlayServices passes. From the third such click on, retryCount is
                // above 2 and an error toast also shows.
                if (signIn.serverResponse.equals("")) {

                    signIn.retryCount++;

                    if (signIn.checkPlayServices()) signIn.requestFcmToken();

                    if (signIn.retryCount > 2) {

                        Toast.makeText(signIn, signIn.getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // A coordinate of exactly 0.0 on either axis counts as no location, and the
                    // user is asked to turn on GPS instead.
                    if (signIn.latitude != 0.0d && signIn.longitude != 0.0d) {

                        // The loading dialog is shown before the request thread starts.
                        signIn.loadingDialog.setVisibility(View.VISIBLE);
                        new Thread(new SignInRequest(signIn, 1)).start();

                    }
                    else signIn.promptEnableGps();
                }
                return;
            default:
                signIn = this.signIn;
                Intent intent = signIn.googleSignInClient.getSignInIntent();
                // The sign-in intent is launched through gpsSettingsLauncher, so its result
                // arrives at that launcher's callback.
                signIn.gpsSettingsLauncher.launch(intent);
                return;
        }
    }
}
