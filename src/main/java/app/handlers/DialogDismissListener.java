/*
 * Cancels the Dialog given at construction when the View this listener is set on is clicked.
 */
package app.handlers;

import android.app.Dialog;
import android.view.View;

import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.Home;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int action;

    public DialogDismissListener(Dialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        Dialog dialog = this.dialog;
        // Action 0 and every other value both end in dialog.cancel(). The default branch only
        // reads Home.promoData first, so the action makes no visible difference.
        switch (i) {
            case 0:
                dialog.cancel();
                return;
            default:
                String[][] allPromoCodes = Home.promoData;
                dialog.cancel();
        }
    }
}
