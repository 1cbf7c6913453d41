/*
 * Handles three SignUp clicks chosen by mode. Mode 0 opens a dialog whose web view loads a fixed
 * page, with long clicks and haptic feedback off and a back button handled by
 * DialogCancelListener2. Mode 1 switches the retype-password field between plain and hidden text,
 * using attemptCount as the on/off flag. Any other mode hides loadingLayout.
 */
package app.handlers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignUp;

public final class SignUpClickListener implements View.OnClickListener{
    public final SignUp signUp;
    public final int mode;
    public SignUpClickListener(SignUp sp, int l){
        mode=l;
        signUp=sp;
    }

    @Override
    public final void onClick(View v){
        switch (mode){
            case 0:
                final SignUp signUp1 = signUp;
                try{
                    Dialog dialog = new Dialog(signUp1);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                    dialog.setContentView(R.layout.inc_dialog_webview);
                    // The view is stored in SignUp's webView field, which is replaced each time
                    // the dialog opens.
                    signUp1.webView = dialog.findViewById(R.id.WVKonten);
                    signUp1.webView.setWebViewClient(new SignUpWebClient(signUp1));
                    signUp1.webView.setOnLongClickListener(new ConsumeLongClickListener(1));
                    signUp1.webView.setLongClickable(false);signUp1.webView.setHapticFeedbackEnabled(false);
                    signUp1.webView.loadUrl("https://www.ridehail.example/kebijakan_privasi.html");
                    ImageButton bb1 = dialog.findViewById(R.id.BTBack);
                    bb1.setOnClickListener(new DialogCancelListener2(dialog,3));
                    dialog.show();
                }catch (Exception e){return;}
                break;
            case 1:
                final SignUp signUp2 = signUp;
                try{
                    // attemptCount 0 means hidden, so this tap shows plain text and the open-eye
                    // icon; a value of 1 switches back to hidden.
                    if (signUp2.attemptCount == 0){
                        signUp2.attemptCount = 1;
                        signUp2.etRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT);
                        signUp2.btnShowRetypePassword.setImageResource(R.drawable.ic_visibility_on);
                    }else{
                        signUp2.attemptCount = 0;
                        // The password variation takes effect only together with the text class.
                        signUp2.etRetypePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        signUp2.btnShowRetypePassword.setImageResource(R.drawable.ic_visibility_off);
                    }
                    // Changing the input type can reset the cursor, so it is put back after the
                    // last character.
                    signUp2.etRetypePassword.setSelection(signUp2.etRetypePassword.getText().length());
                }catch (Exception e){return;}
                break;
            default:signUp.loadingLayout.setVisibility(View.GONE);
        }
    }
}
