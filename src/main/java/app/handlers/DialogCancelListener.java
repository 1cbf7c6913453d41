/*
 * Cancels the dialog it is attached to whenever one of that dialog's buttons or list items is
 * clicked.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.DriverSubscribe;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceRide;
import com.lordedor.indojek.ServiceSend;
import com.lordedor.indojek.SignIn;
import com.lordedor.indojek.SignUp;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and is fixed when the listener is built. Every case from 0 to 11
     * cancels the dialog, and so does the default, so any int gives the same result.
     */
    public final int action;

    public DialogCancelListener(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        switch (i2) {
            case 0:
                // cancel() is used here rather than dismiss(). On a DialogInterface, cancel() also
                // fires any OnCancelListener registered on the dialog, while dismiss() would skip
                // it.
                dialogInterface.cancel();
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            case 3:
                dialogInterface.cancel();
                return;
            case 4:
                dialogInterface.cancel();
                return;
            case 5:
                dialogInterface.cancel();
                return;
            case 6:
                dialogInterface.cancel();
                return;
            case 7:
                dialogInterface.cancel();
                return;
            case 8:
                dialogInterface.cancel();
                return;
            case 9:
                dialogInterface.cancel();
                return;
            case 10:
                dialogInterface.cancel();
                return;
            case 11:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
