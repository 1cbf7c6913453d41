package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.ServiceRent;

/**
 * Kind 1 takes the picked rent time on ServiceRent; any other kind (SignUp's "activate GPS"
 * negative button) only cancels the dialog.
 */
public final class PaymentModeDialogListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;

    public PaymentModeDialogListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            ServiceRent rent = (ServiceRent) owner;
            rent.rentTimeIndex = which;
            rent.bookingOptionInput.setText(rent.rentTimeOptions[which]);
        } else {
            dialog.cancel();
        }
    }
}
