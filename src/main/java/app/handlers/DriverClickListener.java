/*
 * Handles clicks on the DriverSubscribe screen with a mode fixed at construction. The only state
 * it touches lives on the shared DriverSubscribe instance, through its finishToAccount method or
 * its loading overlay.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.DriverSubscribe;

public final class DriverClickListener implements View.OnClickListener {
    public final int mode;
    public final DriverSubscribe subscribe;

    public DriverClickListener(DriverSubscribe subscribe, int mode) {
        this.mode = mode;
        this.subscribe = subscribe;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 leaves for the account screen. Any other mode hides the loading overlay.
        switch (this.mode) {
            case 0:
                DriverSubscribe subscribe = this.subscribe;
                subscribe.finishToAccount();
                return;
            default:
                this.subscribe.loadingDialog.setVisibility(View.GONE);
                return;
        }
    }
}
