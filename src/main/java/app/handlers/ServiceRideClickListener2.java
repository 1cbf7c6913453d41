/*
 * Click handler for the ServiceRide booking screen, selected by the action code. Depending on the
 * code, it opens the promo coupon screen with the base fare, shows a payment-mode picker, or hides
 * the loading layout. Other codes open ChooseLocation for a pickup point or for drivers, or open
 * the saved-locations screen. Results of the launched screens come back through the activity's
 * registered result launchers, so this handler only checks its guards and prepares the intents.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceRide;

public final class ServiceRideClickListener2 implements View.OnClickListener {
    public final ServiceRide ride;
    public final int action;

    public ServiceRideClickListener2(ServiceRide ride, int action) {
        this.ride = ride;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                final ServiceRide app = this.ride;
                // A base fare of 0 is treated as no priced route yet, so the coupon screen is not
                // opened and a toast explains why.
                if (app.tarifDasar == 0) {
                    Toast.makeText(app, app.getResources().getString(R.string.ServiceRideFormEmpty), Toast.LENGTH_LONG).show();
                } else {
                    Intent i2 = new Intent(app, KuponPromo.class);
                    i2.putExtra("tipe_layanan", 1);
                    i2.putExtra("biaya", app.tarifDasar);
                    // Launching through pickToResultLauncher rather than startActivity lets
                    // ServiceRide's registered callback receive the coupon screen's result.
                    app.pickToResultLauncher.launch(i2);
                }
                break;
            }
            case 1: {
                final AppCompatActivity app = this.ride;
                try {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(app, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    builder.setTitle(app.getResources().getString(R.string.DialogOpsiModePayment));
                    String[] types = app.getResources().getStringArray(R.array.ArrayOpsiModePayment);
                    // The tapped item is handled by ClickListener with code 2, which receives the
                    // index into ArrayOpsiModePayment through the standard dialog callback.
                    builder.setItems(types, new ClickListener(app, 2));
                    Dialog d = builder.create();
                    // The transparent window background removes the dialog's default frame. Any
                    // exception while building or showing the dialog is swallowed, so the click
                    // then does nothing.
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                ride.LoadingLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                final ServiceRide app = this.ride;
                // A coordinate of exactly 0 is taken as location not yet known, so both must be
                // non-zero before the picker opens.
                if (app.current_lat != 0 && app.current_lng != 0) {
                    app.initialLokasi = 1;
                    Intent i = new Intent(app, ChooseLocation.class);
                    // Mode 1 with autocomplete off, returning through pickFromLauncher; case 4
                    // builds the same intent.
                    i.putExtra("mode", 1);
                    i.putExtra("curlat", app.current_lat);
                    i.putExtra("curlng", app.current_lng);
                    i.putExtra("ShowAutoComplete", 0);
                    app.pickFromLauncher.launch(i);
                } else {
                    Toast.makeText(app, app.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 4: {
                final ServiceRide app = this.ride;
                if (app.current_lat != 0 && app.current_lng != 0) {
                    app.initialLokasi = 1;
                    Intent i = new Intent(app, ChooseLocation.class);
                    i.putExtra("mode", 1);
                    i.putExtra("curlat", app.current_lat);
                    i.putExtra("curlng", app.current_lng);
                    i.putExtra("ShowAutoComplete", 0);
                    app.pickFromLauncher.launch(i);
                } else {
                    Toast.makeText(app, app.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5: {
                final ServiceRide app = this.ride;
                if (app.current_lat != 0 && app.current_lng != 0) {
                    Intent i = new Intent(app, ChooseLocation.class);
                    // Mode 3 returns through pickDriverLauncher, and ShowAutoComplete carries
                    // driversAvail instead of 0.
                    i.putExtra("mode", 3);
                    i.putExtra("curlat", app.current_lat);
                    i.putExtra("curlng", app.current_lng);
                    i.putExtra("ShowAutoComplete", app.driversAvail);
                    app.pickDriverLauncher.launch(i);
                } else {
                    Toast.makeText(app, app.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                final Context app = this.ride;
                // Saved locations open with a plain startActivity, so no result comes back to this
                // screen.
                Intent intent = new Intent(app, SavedLocation.class);
                app.startActivity(intent);
                break;
        }
    }
}
