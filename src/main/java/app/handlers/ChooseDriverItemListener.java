/*
 * Composes a support e-mail when the dialog button is pressed. The body is four blank lines, the
 * localized report note and then the stored message. A chooser lets the user pick the mail app,
 * and the which argument plays no part.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.R;

/**
 * Positive button of EditAccount's error dialog: composes a support email with the message.
 */
public final class ChooseDriverItemListener implements DialogInterface.OnClickListener {
    public final EditAccount activity;
    public final String message;
    public final int kind;

    public ChooseDriverItemListener(EditAccount activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.DialogReportEmailSubject));
        // The message follows the note directly, with nothing inserted between them.
        email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n " + activity.getResources().getString(R.string.DialogReportEmailNote) + message);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        email.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(email, activity.getResources().getString(R.string.DialogReportTitle)));
    }
}
