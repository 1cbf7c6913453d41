/*
 * Receives the place-picker result for the car service screen and stores it on the ServiceCar
 * activity, as the first destination in mode 0 or the second destination in any other mode. In
 * both modes the chosen address is echoed into its input and the keyboard is hidden. Mode 0 then
 * either advances the selection step or recomputes the route, while the second destination always
 * triggers fetchRoute.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.ServiceCar;

public final class ServiceCarResultHandler implements ActivityResultCallback {
    private final ServiceCar activity;
    private final int mode;

    public ServiceCarResultHandler(ServiceCar activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object resultObj) {
        switch (mode) {
            case 0:
                ServiceCar a1 = this.activity;
                ActivityResult result = (ActivityResult) resultObj;

                // Cancelled or data-less results leave every field untouched.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            a1.toAddress = data.getStringExtra("address");
                            // Missing coordinates default to 0.
                            a1.toLat = data.getDoubleExtra("latitude", 0);
                            a1.toLng = data.getDoubleExtra("longitude", 0);
                            a1.toInput.setText(a1.toAddress);
                            a1.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            // On step 1 the flow moves to step 2 and shows the pickup panel
                            // instead of routing, because no pickup has been confirmed yet.
                            if (a1.selectionStep == 1) {
                                a1.selectionStep = 2;
                                a1.fromInitiateLayout.setVisibility(View.VISIBLE);
                                a1.toInitiateLayout.setVisibility(View.GONE);
                                a1.orderContainer.setVisibility(View.GONE);
                                // If no pickup is set, the current position becomes the pickup and
                                // showLoading runs. Setting locationSet to 1 keeps this from
                                // repeating.
                                if (a1.locationSet == 0) {
                                    a1.locationSet = 1;
                                    a1.fromLat = a1.curLat;
                                    a1.fromLng = a1.curLng;

                                    a1.showLoading();
                                }
                            } else {
                                // Later changes of the destination recompute the route directly.
                                a1.fetchRoute();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            default:
                a1 = this.activity;
                result = (ActivityResult) resultObj;

                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            a1.to2Address = data.getStringExtra("address");
                            a1.to2Lat = data.getDoubleExtra("latitude", 0);
                            a1.to2Lng = data.getDoubleExtra("longitude", 0);
                            a1.to2Input.setText(a1.to2Address);
                            a1.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            // The second stop leaves selectionStep alone and always fetches the
                            // route again.
                            a1.fetchRoute();
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
        }
    }
}
