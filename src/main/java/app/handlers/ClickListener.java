/*
 * Handles one dialog button press in one of two ways chosen by kind. Kind 2 dismisses the dialog
 * and switches ServiceRide to cash for which 0 or online for which 1. Any other kind composes a
 * support e-mail whose body ends with a fixed notice. The owner is cast to ServiceRide only in
 * kind 2, so that kind must be built with a ServiceRide.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRide;

/**
 * Kind 0: report button of EditAccount's invalid-FID dialog, a support e-mail. Kind 2: payment
 * mode picked on ServiceRide (0 cash, 1 online).
 */
public final class ClickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity owner;
    public final int kind;

    public ClickListener(AppCompatActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2: {
                ServiceRide ride = (ServiceRide) owner;
                // The dialog is dismissed first, so it still closes when which is neither 0 nor 1
                // and no payment is selected.
                dialog.dismiss();
                if (which == 0) ride.selectCashPayment();
                else if (which == 1) ride.selectOnlinePayment();
                return;
            }
            default: {
                final Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, owner.getResources().getString(R.string.DialogReportEmailSubject));
                // The body text does not come from the caller, so every report sent from this path
                // carries the same fixed notice after the note.
                email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n " + owner.getResources().getString(R.string.DialogReportEmailNote) + "FID Token Tidak Tersedia!");
                email.setType("message/rfc822");
                owner.startActivity(Intent.createChooser(email, owner.getResources().getString(R.string.DialogReportTitle)));
            }
        }
    }
}
