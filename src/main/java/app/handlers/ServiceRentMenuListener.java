/*
 * Handles rental-screen menu buttons: 0 clears homeRequested and reopens the page matching
 * pageState, and 1 shows a rent-time picker built from rentTimeOptions. Any other action hides the
 * loading overlay.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRent;

public final class ServiceRentMenuListener implements View.OnClickListener {
    public final ServiceRent rent;
    public final int action;

    public ServiceRentMenuListener(ServiceRent rent, int action) {
        this.action = action;
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                final ServiceRent rent = this.rent;

                rent.homeRequested = Boolean.FALSE;
                // pageState 1 reloads categories, 2 reopens the menu, 3 reopens the detail; any
                // other value does nothing beyond the homeRequested reset.
                switch (rent.pageState) {
                    case 1: {
                        rent.loadCategories();
                        break;
                    }
                    case 2:{
                        rent.openMenu();
                        break;
                    }
                    case 3:{
                        rent.openDetail();
                        break;
                    }
                }
                return;
            }
            case 1: {
                final ServiceRent activity = this.rent;

                AlertDialog.Builder dialogPayment = new AlertDialog.Builder(activity,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                dialogPayment.setTitle(activity.getResources().getString(R.string.DialogOpsiRentTime));
                // The selected index goes to PaymentModeDialogListener kind 1, whose items come
                // from rentTimeOptions.
                dialogPayment.setItems(activity.rentTimeOptions, new PaymentModeDialogListener(activity, 1));
                Dialog dialog = dialogPayment.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                return;
            }
            default: {
                rent.loadingLayout.setVisibility(View.GONE);

                return;
            }
        }
    }
}
