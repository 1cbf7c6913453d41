/*
 * Handles the buttons of SignIn's dialogs by kind. Kind 0 cancels the dialog and closes SignIn,
 * kind 1 opens the app's store listing, kind 2 composes a report email, and any other kind calls
 * onDialogConfirmed.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignIn;

public final class SignInDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final SignIn activity;
    public final int kind;

    public SignInDialogClickListener(SignIn activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface di, int id) {
        SignIn activity = this.activity;
        switch (kind) {
            case 0:
                di.cancel();activity.finish();return;
            case 1:
                // The market: URI is tried first. If no activity handles it, the https listing is
                // opened instead, and if that fails too the click does nothing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lordedor.indojek")));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.lordedor.indojek")));
                    } catch (Exception e2) {
                    }
                }
                return;
            case 2:
                // The message/rfc822 type and the chooser let the user pick a mail app. The body
                // begins with four line breaks, then the report note resource and a fixed text
                // appended to it.
                final android.content.Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.DialogReportEmailSubject));
                final String emailtext = "\n\n\n\n " + activity.getResources().getString(R.string.DialogReportEmailNote) + "FID Token Tidak Tersedia!";
                email.putExtra(Intent.EXTRA_TEXT, emailtext);
                email.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(email, activity.getResources().getString(R.string.DialogReportTitle)));
                return;
            default:
                activity.onDialogConfirmed();
        }
    }
}
