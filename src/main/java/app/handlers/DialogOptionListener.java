/*
 * Maps the tapped row to a ServiceSend payment choice. Index 0 picks cash, and any other index,
 * such as 1, calls selectPromoPayment. The dialog is not dismissed here.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.ServiceSend;

/**
 * Kind 3: the payment choice on ServiceSend (0 cash, 1 wallet).
 */
public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final ServiceSend owner;
    public final int kind;

    public DialogOptionListener(ServiceSend owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            owner.selectCashPayment();
        } else {
            owner.selectPromoPayment();
        }
    }
}
