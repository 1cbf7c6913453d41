/*
 * Applies picker results to ServiceSend's order form, and the form moves forward through the
 * activity's step counter. A destination result at step 1 moves the form to step 2 and reveals the
 * pickup field. A pickup result at step 2 moves it to step 3 and shows the order details. Pickup
 * results, and destination results at any step other than 1, refresh the route. A promo result
 * instead starts ServiceSendSubmitter kind 4 on a new thread, and any failure while applying a
 * result is swallowed.
 */
package app.handlers;

import android.view.WindowManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceSend;

/**
 * One callback serves the pickers of ServiceSend. Kind 0 handles the pickup result, kind 5 the
 * destination result. Any other kind handles the promo result.
 */
public final class SendResultHandler implements ActivityResultCallback {
    public final int kind;

    public final ServiceSend owner;

    public SendResultHandler(ServiceSend owner, int kind2) {
        this.kind = kind2;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object onActivityResult) {
        switch (kind) {
            case 0: {
                // Result of the address picker
                ServiceSend send = this.owner;
                ActivityResult activityResult = (ActivityResult) onActivityResult;
                // A cancelled pick, or one without data, leaves the form unchanged.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        try {
                            // Missing coordinate extras default to 0.0, and a missing address sets
                            // fromAddress to null.
                            send.fromAddress = intent.getStringExtra("address");
                            send.fromLat = intent.getDoubleExtra("latitude", 0.0d);
                            send.fromLng = intent.getDoubleExtra("longitude", 0.0d);
                            send.fromEditText.setText(send.fromAddress);
                            // A new pickup clears the chosen driver option and resets its field to
                            // the first entry of ArrayOpsiDriver.
                            send.driverOption = "";
                            send.driverOptionEditText.setText(send.getResources().getStringArray(R.array.ArrayOpsiDriver)[0]);
                            send.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            // The route is refreshed before the step changes, so it already uses
                            // the new pickup when the order details appear.
                            send.refreshRoute();
                            // Only the change from step 2 to step 3 alters visibility. At step 3,
                            // a new pickup just updates the values and the details stay shown.
                            if (send.step == 2) {
                                send.step = 3;
                                send.fromContainer.setVisibility(View.GONE);
                                send.toContainer.setVisibility(View.GONE);
                                send.orderScrollView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception unused2) {
                        }
                    }
                }
                return;
            }
            case 5: {
                // Result of the destination picker
                ActivityResult activityResult = (ActivityResult) onActivityResult;
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    ServiceSend send = this.owner;
                    Intent intent = activityResult.getData();
                    try {
                        send.toAddress = intent.getStringExtra("address");
                        send.toLat = intent.getDoubleExtra("latitude", 0.0d);
                        send.toLng = intent.getDoubleExtra("longitude", 0.0d);
                        send.toEditText.setText(send.toAddress);
                        send.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // At step 1 the route is not refreshed here. At any other step it is
                        // refreshed with the new destination.
                        if (send.step == 1) {
                            send.step = 2;
                            send.fromContainer.setVisibility(View.VISIBLE);
                            send.toContainer.setVisibility(View.GONE);
                            send.orderScrollView.setVisibility(View.GONE);
                            // locationSet guards a one-time default: the first time, the pickup
                            // starts at the current location and drivers are loaded. Once
                            // locationSet is 1, both are skipped.
                            if (send.locationSet == 0) {
                                send.locationSet = 1;
                                send.fromLat = send.currentLat;
                                send.fromLng = send.currentLng;
                                send.loadDrivers();
                            }
                        } else {
                            send.refreshRoute();
                        }
                    } catch (Exception unused2) {
                    }
                }
                return;
            }
            default: {
                // Result of the promo picker
                ServiceSend send = this.owner;
                ActivityResult activityResult = (ActivityResult) onActivityResult;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        try {
                            // promoCode holds the coupon id from id_kupon_promo, while the visible
                            // field shows the code from kode_promo.
                            send.promoCode = intent.getStringExtra("id_kupon_promo");
                            String promoCode = intent.getStringExtra("kode_promo");
                            send.promoView.setText(promoCode);
                            // The old discount is cleared before ServiceSendSubmitter kind 4 checks the new
                            // coupon off the UI thread.
                            send.promoValueView.setText("Rp. 0");
                            send.promoDiscount = 0;
                            send.loadingOverlay.setVisibility(View.VISIBLE);
                            new Thread(new ServiceSendSubmitter(send, 4)).start();
                        } catch (Exception unused2) {
                        }
                    }
                }
                return;
            }
        }
    }
}
