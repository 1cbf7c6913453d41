package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayWithdraw;
import com.lordedor.indojek.ServiceCar;

/**
 * Dialog handler by kind: 1 picks the bank on SaldopayWithdraw (data is the bank list), 2 picks the
 * driver option on ServiceCar (data is the option list), any other kind composes a support email
 * with the error message in data.
 */
public final class BankPickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final Object data;
    public final int kind;

    public BankPickListener(Object owner, Object data, int kind) {
        this.owner = owner;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                SaldopayWithdraw withdraw = (SaldopayWithdraw) owner;
                // The bank index is what the withdraw request sends as tipe_bank.
                withdraw.fee = which;
                withdraw.bankTypeInput.setText(((String[]) data)[which]);
                break;
            }
            case 2: {
                ServiceCar car = (ServiceCar) owner;
                dialog.dismiss();
                if (which == 0) {
                    car.driverOption = "";
                    car.driverOptionInput.setText(((String[]) data)[0]);
                }
                break;
            }
            default: {
                Activity activity = (Activity) owner;
                final Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.DialogReportEmailSubject));
                email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n " + activity.getResources().getString(R.string.DialogReportEmailNote) + data);
                email.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(email, activity.getResources().getString(R.string.DialogReportTitle)));
            }
        }
    }
}
