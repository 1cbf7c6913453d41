/*
 * Click listener for an OrderSavedAnimated screen with two actions chosen by the flag: 0 asks the
 * activity to show its wait options through showWaitOptions, and any other value hides the
 * activity's loading overlay by setting it to GONE.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.OrderSavedAnimated;

public final class OrderSavedClickListener implements View.OnClickListener {

    public final int action;
    public final OrderSavedAnimated activity;

    public OrderSavedClickListener(OrderSavedAnimated context, int flag) {
        this.action = flag;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final OrderSavedAnimated activity = this.activity;
                activity.showWaitOptions();
                return;
            }

            default: {
                this.activity.loadingDialog.setVisibility(View.GONE);
            }
        }
    }
}
