/*
 * Handles three buttons of the destination screen, chosen by action: 0 opens the promo-coupon
 * screen for the current fare, and 1 shows a payment-mode picker dialog. Any other value validates
 * the trip and starts the order submission on a background thread. Every branch reads state held
 * on the ChooseDestination activity, and both the coupon and submit branches report an incomplete
 * form with the same toast.
 */
package app.handlers;

import android.view.WindowManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.R;

public final class ChooseDestinationClickListener implements View.OnClickListener {
    public final ChooseDestination destination;
    public final int action;

    public ChooseDestinationClickListener(ChooseDestination destination, int action) {
        this.action = action;
        this.destination = destination;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                // A fare of 0 means no price is known yet, so coupons are refused; otherwise the
                // service type and fare go to the coupon screen through the second launcher.
                if (destination.baseFare == 0) {
                    Toast.makeText(destination, destination.getResources().getString(R.string.ChooseDestinationFormEmpty), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(destination, KuponPromo.class);
                    intent.putExtra("tipe_layanan", destination.serviceType);
                    intent.putExtra("biaya", destination.baseFare);
                    destination.secondResultLauncher.launch(intent);
                }
                return;
            }
            case 1: {
                AppCompatActivity activity = destination;

                try {
                    AlertDialog.Builder dialogPayment = new AlertDialog.Builder(activity,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dialogPayment.setTitle(activity.getResources().getString(R.string.DialogOpsiModePayment));
                    dialogPayment.setItems(activity.getResources().getStringArray(R.array.ArrayOpsiModePayment),
                            new DialogChoiceListener(activity, 0));
                    Dialog dialog = dialogPayment.create();
                    // Clears the window background so only the themed dialog content is drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (Exception e) {

                }

                return;
            }
            default: {
                ChooseDestination dest = destination;

                try {
                    // Submission needs both addresses, all four coordinates nonzero, a distance
                    // and a fare; a value of exactly 0 counts as unset, so any zero blocks the
                    // order with a toast.
                    if (!dest.fromAddress.equals("") && dest.fromLatitude != 0 && dest.fromLongitude != 0
                            && !dest.toName.equals("") && dest.toLatitude != 0 && dest.toLongitude != 0
                            && dest.distance != 0 && dest.baseFare != 0) {

                        try {
                            // The keyboard stays closed while loading.
                            dest.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception e) {
                        }

                        // Single quotes are stripped from the free-text label and note, e.g.
                        // "Mall's lobby" becomes "Malls lobby".
                        dest.toLabel = dest.toDetailField.getText().toString().replaceAll("'", "");
                        dest.toNote = dest.userNoteField.getText().toString().replaceAll("'", "");

                        dest.dialogLoading.setVisibility(View.VISIBLE);
                        // DestinationTask kind 1 performs the submission; the overlay is shown
                        // first so it covers the screen while the thread runs.
                        new Thread(new DestinationTask(dest, 1)).start();
                    } else {
                        Toast.makeText(dest, dest.getResources().getString(R.string.ChooseDestinationFormEmpty), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }

                return;
            }
        }
    }
}
