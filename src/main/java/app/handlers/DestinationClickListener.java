/*
 * Routes clicks on the ChooseDestination screen by mode, which is fixed at construction. Mode 0
 * closes the screen, and mode 1 opens ChooseLocation to pick a destination, with the result
 * returned through firstResultLauncher. Mode 2 clears any promo and reapplies the current payment
 * method. Mode 3 shows a list dialog built from ArrayOpsiDriver, and any other mode hides the
 * loading view.
 */
package app.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.R;

public final class DestinationClickListener implements View.OnClickListener {
    public final ChooseDestination destination;
    public final int mode;

    public DestinationClickListener(ChooseDestination destination, int mode) {
        this.destination = destination;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                Activity activity = destination;
                activity.finish();
            }
            break;

            case 1: {
                // Pick the destination on the map, starting from the current location
                ChooseDestination dest = destination;
                // A coordinate of exactly 0 on either axis counts as undetected: for example a
                // latitude of 0 with any longitude shows the error toast instead of opening the
                // map.
                if (dest.fromLatitude == 0 || dest.fromLongitude == 0)
                    Toast.makeText(dest, dest.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                else {
                    Intent i = new Intent(dest, ChooseLocation.class);
                    // The extras carry mode 2, the starting point and the driverAvailable flag as
                    // ShowAutoComplete.
                    i.putExtra("mode", 2);
                    i.putExtra("curlat", dest.fromLatitude);
                    i.putExtra("curlng", dest.fromLongitude);
                    i.putExtra("ShowAutoComplete", dest.driverAvailable);
                    dest.firstResultLauncher.launch(i);
                }
            }
            break;

            case 2: {
                ChooseDestination dest = destination;
                // resetPromo runs before the payment is reselected, and any paymentMode other than
                // 1 falls to selectCashPayment.
                dest.resetPromo();

                if (dest.paymentMode == 1)
                    dest.selectTransferPayment();
                else
                    dest.selectCashPayment();
            }
            break;

            case 3: {
                AppCompatActivity activity = destination;
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dlg.setTitle(activity.getResources().getString(R.string.DialogChooseDriverTitle));

                    String[] arr = activity.getResources().getStringArray(R.array.ArrayOpsiDriver);
                    // ChoiceDialogListener receives the activity, the same array the dialog shows,
                    // and its own mode 0.
                    dlg.setItems(arr, new ChoiceDialogListener(activity, arr, 0));
                    AlertDialog alertDlg = dlg.create();
                    alertDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDlg.show();
                } catch (Exception ex) {
                }
            }
            break;

            // Any mode above 3 or below 0 lands here and only hides dialogLoading.
            default: {
                ChooseDestination instance = destination;
                instance.dialogLoading.setVisibility(View.GONE);
            }
            break;
        }
    }
}
