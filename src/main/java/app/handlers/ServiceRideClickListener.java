/*
 * One click listener for the ride booking screen, whose fixed mode chooses the action. The actions
 * are going home, reapplying the payment choice, validating and submitting the booking, opening
 * the location picker, confirming the pickup, choosing a driver option or opening saved locations.
 * Every mode reads or writes fields on the shared ServiceRide activity. Submitting shows the
 * loading layout and then runs RideBackgroundTask on a new thread, and picker results come back
 * through pickFromResultLauncher.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceRide;

public final class ServiceRideClickListener implements View.OnClickListener {
    private final ServiceRide activity;
    private final int mode;

    public ServiceRideClickListener(ServiceRide activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ServiceRide b = this.activity;

                Intent intent = new Intent(b, Home.class);
                b.startActivity(intent);
                b.finish();
                break;

            case 1:
                ServiceRide a1 = this.activity;

                // The promo is cleared first, so the reapplied BayarOption starts without one.
                a1.resetPromo();
                if (a1.BayarOption == 1) {
                    a1.selectOnlinePayment();
                } else {
                    a1.selectCashPayment();
                }
                break;

            case 2:
                a1 = this.activity;

                // A coordinate of exactly 0 counts as unset, as do an empty address, zero distance
                // or a zero base fare. Any of these shows the form-empty message instead of
                // submitting.
                if (a1.alamatDari.equals("")
                        || (a1.from_lat == 0 || a1.from_lng == 0) || a1.alamatTo.equals("") || (a1.to_lat == 0 || a1.to_lng == 0)
                        || a1.distance == 0
                        || a1.tarifDasar == 0) {
                    Toast.makeText(a1, a1.getResources().getString(R.string.ServiceRideFormEmpty), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Single quotes are stripped from all four free-text fields before they are
                    // stored for the request.
                    a1.namaDari = a1.ETDetailFrom.getText().toString().replaceAll("'", "");
                    a1.namaTo = a1.ETDetailTo.getText().toString().replaceAll("'", "");
                    a1.tempTo = a1.ETDetailTo2.getText().toString().replaceAll("'", "");
                    a1.note = a1.ETPesan1.getText().toString().replaceAll("'", "");
                    a1.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // The loading layout is shown before the booking thread starts, not from
                    // inside it.
                    a1.LoadingLayout.setVisibility(View.VISIBLE);
                    new Thread(new RideBackgroundTask(a1, 2))
                            .start();
                }
                break;

            case 3:
                a1 = this.activity;

                // A known current position is required. The picker opens in mode 2 with that
                // position and with driversAvail passed as ShowAutoComplete.
                if (a1.current_lat != 0 && a1.current_lng != 0) {
                    Intent intentChoose = new Intent(a1, ChooseLocation.class);
                    intentChoose.putExtra("mode", 2);
                    intentChoose.putExtra("curlat", a1.current_lat);
                    intentChoose.putExtra("curlng", a1.current_lng);
                    intentChoose.putExtra("ShowAutoComplete", a1.driversAvail);

                    a1.pickFromResultLauncher.launch(intentChoose);
                } else {
                    Toast.makeText(a1, a1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case 4:
                a1 = this.activity;

                // Confirming the pickup requires both a current position and a resolved pickup
                // address.
                if (a1.current_lat != 0 && a1.current_lng != 0 && !a1.alamatDari.equals("")) {
                    a1.ETFrom.setText(a1.alamatDari);

                    String[] driverItems = a1.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                    a1.ETOpsiDriver.setText(driverItems[0]);
                    // The driver option resets to the first array entry, with an empty
                    // optionDriver and index 0.
                    a1.optionDriver = "";
                    a1.indexOpsiDriver = 0;
                    a1.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    a1.updateRoute();

                    // Only state 2 advances to 3, which hides both initiate panels and shows the
                    // booking card. In other states only the route is refreshed.
                    if (a1.state == 2) {
                        a1.state = 3;
                        a1.InitiateFromLayout.setVisibility(View.GONE);
                        a1.InitiateToLayout.setVisibility(View.GONE);
                        a1.BookCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(a1, a1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case 5:
                a1 = this.activity;

                // This mode opens exactly the same picker and launcher as mode 3.
                if (a1.current_lat != 0 && a1.current_lng != 0) {
                    Intent intentChoose = new Intent(a1, ChooseLocation.class);
                    intentChoose.putExtra("mode", 2);
                    intentChoose.putExtra("curlat", a1.current_lat);
                    intentChoose.putExtra("curlng", a1.current_lng);
                    intentChoose.putExtra("ShowAutoComplete", a1.driversAvail);

                    a1.pickFromResultLauncher.launch(intentChoose);
                } else {
                    Toast.makeText(a1, a1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case 6:
                a1 = this.activity;

                // A pickup coordinate is required before driver choices are offered.
                if (a1.from_lat == 0 || a1.from_lng == 0) {
                    Toast.makeText(a1, a1.getResources().getString(R.string.ErrPickUpLocationEmpty), Toast.LENGTH_LONG)
                            .show();
                } else {
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(a1,
                                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                        String dialogTitle = a1.getResources().getString(R.string.DialogChooseDriverTitle);
                        dialog.setTitle(dialogTitle);

                        String[] driverItems = a1.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                        // ChoiceDialogListener receives the same items array in mode 1 so that it
                        // can resolve the tapped entry.
                        dialog.setItems(driverItems, new ChoiceDialogListener(a1, driverItems, 1));
                        Dialog warning = dialog.create();
                        // ColorDrawable(0) is fully transparent, so only the themed dialog content
                        // shows.
                        warning.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        warning.show();
                    } catch (Exception ignored) {
                    }
                }
                break;

            // Any other mode opens SavedLocation without finishing this screen, unlike mode 0.
            default:
                Context a0 = this.activity;

                Intent intentMain = new Intent(a0, SavedLocation.class);
                a0.startActivity(intentMain);
                break;
        }
    }
}
