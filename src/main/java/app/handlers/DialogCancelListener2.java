/*
 * Cancels the dialog it was built with when the bound view is clicked; every action value, 0
 * through 2 and any other, takes the same path, so action changes nothing about the behaviour.
 */
package app.handlers;

import android.app.Dialog;
import android.view.View;

public final class DialogCancelListener2 implements View.OnClickListener {
    public final Dialog dialog;
    public final int action;

    public DialogCancelListener2(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                dialog.cancel();
                return;
            }
            case 1: {
                dialog.cancel();
                return;
            }
            case 2: {
                dialog.cancel();
                return;
            }
            default: {
                dialog.cancel();
                return;
            }
        }
    }
}
