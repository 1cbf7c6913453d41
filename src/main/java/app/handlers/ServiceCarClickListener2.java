/*
 * Handles the clicks of the ServiceCar screen, with mode choosing the action. Mode 0 opens
 * SavedLocation. Mode 1 opens KuponPromo with the fare, but only when one is set. Mode 2 shows a
 * payment-mode list whose choice goes to a DialogChoiceListener, and mode 3 hides loadingLayout.
 * Modes 4 and 5 and the default open ChooseLocation through one of the screen's result launchers,
 * and only when a current position is known. Results come back to ServiceCar through those
 * launchers, not through this listener.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceCar;

public final class ServiceCarClickListener2 implements View.OnClickListener{
    public final int mode;
    public final ServiceCar serviceCar;
    public ServiceCarClickListener2(ServiceCar car,int m){
        serviceCar = car;
        mode = m;
    }
    @Override
    public final void onClick(View v){
        switch (mode){
            case 0: {
                final ServiceCar car1 = serviceCar;
                car1.startActivity(new Intent(car1, SavedLocation.class));
                break;
            }
            case 1: {
                final ServiceCar car1 = serviceCar;
                // With basePrice 0 the promo screen is not opened, and the form-empty message
                // shows instead.
                if (car1.basePrice == 0) {
                    Toast.makeText(car1, car1.getResources().getString(R.string.ServiceCarFormEmpty), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(car1, KuponPromo.class);
                    // tipe_layanan 2 and the fare under biaya go to KuponPromo, and its result
                    // returns through to2ResultLauncher.
                    intent.putExtra("tipe_layanan", 2);
                    intent.putExtra("biaya", car1.basePrice);
                    car1.to2ResultLauncher.launch(intent);
                }
                break;
            }
            case 2: {
                final ServiceCar car1 = serviceCar;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(car1,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    builder.setTitle(car1.getResources().getString(R.string.DialogOpsiModePayment));
                    // The items come from ArrayOpsiModePayment, and the pick is handled by a
                    // DialogChoiceListener with mode 4.
                    builder.setItems(car1.getResources().getStringArray(R.array.ArrayOpsiModePayment), new DialogChoiceListener(car1, 4));
                    Dialog dialog = builder.create();
                    // ColorDrawable(0) is fully transparent and replaces the window's default
                    // background.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();
                } catch (Exception e) {}
                break;
            }
            case 3:serviceCar.loadingLayout.setVisibility(View.GONE);break;
            case 4: {
                final ServiceCar car1 = serviceCar;
                // A latitude or longitude of exactly 0.0 counts as no position, so the picker
                // stays closed and an error message shows.
                if (car1.curLat != 0.0 && car1.curLng != 0.0) {
                    car1.locationSet = 1;
                    Intent intent = new Intent(car1, ChooseLocation.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("curlat", car1.curLat);
                    intent.putExtra("curlng", car1.curLng);
                    intent.putExtra("ShowAutoComplete", 0);
                    // The picker opens in its mode 1 with ShowAutoComplete 0, and its result
                    // returns through fromResultLauncher.
                    car1.fromResultLauncher.launch(intent);
                } else {
                    Toast.makeText(car1, car1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5: {
                final ServiceCar car1 = serviceCar;
                // Same steps as mode 4: sets locationSet and opens the picker through
                // fromResultLauncher.
                if (car1.curLat != 0.0 && car1.curLng != 0.0) {
                    car1.locationSet = 1;
                    Intent intent = new Intent(car1, ChooseLocation.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("curlat", car1.curLat);
                    intent.putExtra("curlng", car1.curLng);
                    intent.putExtra("ShowAutoComplete", 0);
                    car1.fromResultLauncher.launch(intent);
                } else {
                    Toast.makeText(car1, car1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                final ServiceCar car1 = serviceCar;
                // Unlike modes 4 and 5, this leaves locationSet alone, asks the picker for its
                // mode 3, passes carsAvailable as ShowAutoComplete, and returns through
                // detailResultLauncher.
                if (car1.curLat != 0.0 && car1.curLng != 0.0) {
                    Intent intent = new Intent(car1, ChooseLocation.class);
                    intent.putExtra("mode", 3);
                    intent.putExtra("curlat", car1.curLat);
                    intent.putExtra("curlng", car1.curLng);
                    intent.putExtra("ShowAutoComplete", car1.carsAvailable);
                    car1.detailResultLauncher.launch(intent);
                } else {
                    Toast.makeText(car1, car1.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
