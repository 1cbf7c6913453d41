/*
 * Handles clicks on the SaldopayMutasi screen with a mode fixed at construction. It keeps no state
 * of its own beyond the mode and the activity it acts on.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;

public final class SaldopayMutasiClickListener implements View.OnClickListener {
    public final SaldopayMutasi mutasi;
    public final int mode;

    public SaldopayMutasiClickListener(SaldopayMutasi mutasi, int mode) {
        this.mode = mode;
        this.mutasi = mutasi;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 start the next screen and finish this one, so it is not kept behind. Any
        // other mode hides the loading overlay.
        switch (this.mode) {
            case 0:
                SaldopayMutasi mutasi = this.mutasi;
                // The intent carries no extras, so Home starts without data passed from this
                // screen.
                Intent intent = new Intent(mutasi, Home.class);
                mutasi.startActivity(intent);
                mutasi.finish();
                return;
            case 1:
                mutasi = this.mutasi;
                intent = new Intent(mutasi, SaldopayWithdraw.class);
                mutasi.startActivity(intent);
                mutasi.finish();
                return;
            default:
                // Hides the loading overlay only; the screen stays open.
                this.mutasi.loadingDialog.setVisibility(View.GONE);
        }
    }
}
