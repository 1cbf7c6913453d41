/*
 * Handles a tap on one item of a choice dialog for one of three activities, writing the picked
 * option back into that activity's fields. kind 0 expects a ChooseDestination, kind 1 a
 * ServiceRide and any other value a ServiceSend, and the cast in onClick throws ClassCastException
 * when the activity does not match. options must hold the labels shown in the dialog, because the
 * chosen label is copied into a text field by its index.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.ChooseDriver;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRide;
import com.lordedor.indojek.ServiceSend;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public final String[] options;
    /**
     * Decides both which activity cast is used and which branch onClick runs.
     */
    public final int kind;

    public ChoiceDialogListener(AppCompatActivity activity, String[] options, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                ChooseDestination chooseDest = (ChooseDestination) activity;
                String[] opts = options;
                // The dialog is dismissed for every choice, but in this branch only index 0
                // changes any state; any other index just closes it.
                dialogInterface.dismiss();
                if (which == 0) {
                    chooseDest.toArea = "";
                    chooseDest.driverField.setText(opts[0]);
                }
                break;
            case 1:
                ServiceRide rideService = (ServiceRide) activity;
                String[] rideOpts = options;
                dialogInterface.dismiss();
                // Index 0 clears the driver option, 1 opens the driver picker, and 2 sets option P
                // and shows the agreement dialog; any higher index only dismisses.
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                            rideService.indexOpsiDriver = 2;
                            rideService.optionDriver = "P";
                            rideService.ETOpsiDriver.setText(rideOpts[2]);
                            // Show TOS Dialog (Perempuan)
                            AlertDialog.Builder builderTOS = new AlertDialog.Builder(rideService, android.R.style.Theme_Holo_Light_Dialog);
                            builderTOS.setMessage(rideService.getResources().getString(R.string.OthersTOSPerempuan))
                                    .setPositiveButton(rideService.getResources().getString(R.string.DialogPositiveAgree), new CancelDialogClickListener(8));
                            AlertDialog dialogOS = builderTOS.create();
                            dialogOS.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialogOS.show();
                        }
                    } else {
                        // Only the index is stored in this branch; optionDriver and ETOpsiDriver
                        // are left unchanged.
                        rideService.indexOpsiDriver = 1;
                        // Open Driver Picker
                        Intent intent = new Intent(rideService, ChooseDriver.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("tipe_driver", 1);
                        intent.putExtra("tipe_detail", 1);
                        // The pickup point is passed only when both coordinates are non-zero, so a
                        // zero latitude or a zero longitude sends no pickup at all.
                        if (rideService.from_lat != 0 && rideService.from_lng != 0) {
                            intent.putExtra("from_latitude", rideService.from_lat);
                            intent.putExtra("from_longitude", rideService.from_lng);
                        }
                        intent.putExtra("radius", rideService.radius);
                        rideService.pickToLauncher.launch(intent);
                    }
                } else {
                    rideService.indexOpsiDriver = 0;
                    rideService.optionDriver = "";
                    rideService.ETOpsiDriver.setText(rideOpts[0]);
                }
                break;
            default:
                ServiceSend sendService = (ServiceSend) activity;
                String[] sendOpts = options;
                dialogInterface.dismiss();
                // As in kind 0, only the first option resets driverOption and updates the field;
                // other choices only dismiss.
                if (which == 0) {
                    sendService.driverOption = "";
                    sendService.driverOptionEditText.setText(sendOpts[0]);
                }
                break;
        }
    }
}
