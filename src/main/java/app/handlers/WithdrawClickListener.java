/*
 * Handles the clicks of the SaldopayWithdraw screen, chosen by action. Action 0 opens a Holo-style
 * list dialog of banks from the ArrayOpsiBank array and hands each pick to BankPickListener with
 * code 1. Any other action calls submitWithdraw on the screen. Exceptions in either path are
 * caught, so a failure ends the click without a message.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayWithdraw;

public final class WithdrawClickListener implements View.OnClickListener {
    public final int action;
    public final SaldopayWithdraw withdraw;

    public WithdrawClickListener(SaldopayWithdraw saldopayWithdraw, int i) {
        this.action = i;
        this.withdraw = saldopayWithdraw;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SaldopayWithdraw canvas = this.withdraw;
        switch (i) {
            case 0:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(canvas, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    builder.setTitle(canvas.getResources().getString(R.string.DialogChooseBankTitle));
                    // The same array is passed to BankPickListener, so a picked index maps back to
                    // the bank name shown.
                    String[] bankArray2 = canvas.getResources().getStringArray(R.array.ArrayOpsiBank);
                    builder.setItems(bankArray2, new BankPickListener(canvas, bankArray2, 1));
                    Dialog dialog = builder.create();
                    // ColorDrawable(0) is fully transparent, which removes the window's default
                    // background behind the dialog. create() has already built the window, so
                    // getWindow() is available before show().
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();
                } catch (Exception e) {
                }
                return;
            default:
                try {
                    canvas.submitWithdraw();
                } catch (Exception e) {
                }
        }
    }
}
