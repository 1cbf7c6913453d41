/*
 * Routes clicks on the ServiceSend screen to one of seven behaviours, chosen by the action code
 * fixed at construction. Codes 2 and 3 open ChooseLocation through the fromPicker launcher with
 * the current position. Code 4 opens a driver-choice dialog once a pickup point exists, and code 5
 * resets the promo and reapplies the payment mode. The other codes go home, hide the overlay or
 * open saved locations.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceSend;

public final class ServiceSendClickListener implements View.OnClickListener {

    public ServiceSendClickListener(ServiceSend activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    public final int action;
    public final ServiceSend activity;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                ServiceSend act = activity;
                Intent intent = new Intent(act, Home.class);
                act.startActivity(intent);
                // Finishing after starting Home takes this screen off the back stack.
                act.finish();
                break;
            }
            case 1: {
                ServiceSend act = activity;
                act.loadingOverlay.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ServiceSend act = activity;
                // A coordinate of exactly 0 counts as not yet detected, so a position with
                // latitude or longitude equal to 0 gets a toast instead of the picker.
                if (act.currentLat == 0 || act.currentLng == 0) {
                    Toast.makeText(act, act.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                } else {
                    // locationSet is set to 1 before launching. Codes 2 and 3 build identical
                    // intents, including the same mode 1 extra.
                    act.locationSet = 1;
                    Intent intent = new Intent(act, ChooseLocation.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("curlat", act.currentLat);
                    intent.putExtra("curlng", act.currentLng);
                    intent.putExtra("ShowAutoComplete", act.driversAvailable);
                    // Launching through fromPicker sends the picked result to the callback
                    // registered with that launcher, not to onActivityResult.
                    act.fromPicker.launch(intent);
                }
                break;
            }
            case 3: {
                ServiceSend act = activity;
                if (act.currentLat == 0 || act.currentLng == 0) {
                    Toast.makeText(act, act.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                } else {
                    act.locationSet = 1;
                    Intent intent = new Intent(act, ChooseLocation.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("curlat", act.currentLat);
                    intent.putExtra("curlng", act.currentLng);
                    intent.putExtra("ShowAutoComplete", act.driversAvailable);
                    act.fromPicker.launch(intent);
                }
                break;
            }
            case 4: {
                ServiceSend act = activity;
                // The driver dialog needs a pickup point, and a fromLat or fromLng of 0 counts as
                // unset.
                if (act.fromLat == 0 || act.fromLng == 0) {
                    Toast.makeText(act, act.getResources().getString(R.string.ErrPickUpLocationEmpty), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act,
                                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                        builder.setTitle(act.getResources().getString(R.string.DialogChooseDriverTitle));
                        String[] options = act.getResources().getStringArray(R.array.ArrayOpsiDriver);
                        // The options array and code 2 go to ChoiceDialogListener, which receives
                        // the chosen entry's index as which.
                        builder.setItems(options, new ChoiceDialogListener(act, options, 2));
                        Dialog dlg = builder.create();
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dlg.show();
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case 5: {
                ServiceSend act = activity;
                act.resetPromo();
                // After the reset, paymentMode 1 selects the promo payment again, and every other
                // value falls back to cash.
                if (act.paymentMode == 1) {
                    act.selectPromoPayment();
                } else {
                    act.selectCashPayment();
                }
                break;
            }
            default: {
                ServiceSend act = activity;
                // Unlike code 0, this does not finish ServiceSend, so it stays beneath
                // SavedLocation.
                Intent intent = new Intent(act, SavedLocation.class);
                act.startActivity(intent);
                break;
            }
        }
    }

}
