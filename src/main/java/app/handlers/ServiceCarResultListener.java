/*
 * Receives results from two launched activities for the car service screen, chosen by mode. Mode 0
 * takes a picked pickup location: it stores address and coordinates, resets the driver option and
 * refetches the route. At step 2 it also moves the screen to step 3 and shows the order panel. Any
 * other mode takes a chosen promo coupon, resets the shown discount to zero and starts
 * CarBackgroundTask mode 2 on a new thread behind a loading layout. Results other than RESULT_OK
 * and null data are ignored.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceCar;

public final class ServiceCarResultListener implements ActivityResultCallback {

    public final ServiceCar car;

    public final int mode;

    public ServiceCarResultListener(ServiceCar car, int mode) {
        this.mode = mode;
        this.car = car;
    }

    @Override
    public void onActivityResult(Object mapsResult) {
        switch (mode){
            case 0:
        ActivityResult result = (ActivityResult) mapsResult;

        int rc = result.getResultCode();

        if (rc == Activity.RESULT_OK) {

            Intent data = result.getData();
            if (data != null) {

                try {
                    car.fromAddress = data.getStringExtra("address");
                    // Missing coordinates fall back to 0.0.
                    car.fromLat = data.getDoubleExtra("latitude", 0D);
                    car.fromLng = data.getDoubleExtra("longitude", 0D);

                    car.fromInput.setText(car.fromAddress);

                    //force to select driver option again
                    Resources r = car.getResources();
                    String[] options = r.getStringArray(R.array.ArrayOpsiDriver);
                    // A changed pickup clears the chosen driver option and shows the first entry
                    // of ArrayOpsiDriver, so the user must pick again.
                    car.driverOption = "";
                    car.driverOptionInput.setText(options[0]);
                    car.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    //force to fetch route
                    car.fetchRoute();

                    // Only step 2 advances; at any other step the layouts stay as they are.
                    if (car.selectionStep == 2) {
                        car.selectionStep = 3;
                        car.fromInitiateLayout.setVisibility(View.GONE);
                        car.toInitiateLayout.setVisibility(View.GONE);
                        car.orderContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
        }
                break;
                default:
                    // Same result checks as mode 0, but the extras carry a coupon id and its
                    // display code.
                    ActivityResult result2 = (ActivityResult) mapsResult;

                    int rc2 = result2.getResultCode();

                        if (rc2 == Activity.RESULT_OK) {

                            Intent data2 = result2.getData();
                            if (data2 != null) {
                                try {
                                    car.promoCode = data2.getStringExtra("id_kupon_promo");
                                    String promoLabel = data2.getStringExtra("kode_promo");
                                    car.promoText.setText(promoLabel);

                                    // The old discount is cleared at once; the new value is left
                                    // to the background task started below.
                                    car.promoValueText.setText("Rp. 0");
                                    car.discountAmount = 0;

                                    car.loadingLayout.setVisibility(View.VISIBLE);
                                    // The loading layout is shown before the thread starts and is
                                    // not hidden here.
                                    new Thread(new CarBackgroundTask(car, 2)).start();
                                } catch (Exception ignored) {
                                }
                            }

                        }
        }
    }
}
