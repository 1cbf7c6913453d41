/*
 * Applies ServiceSend results on the UI thread, chosen by mode; every mode first hides
 * loadingOverlay. Mode 0 shows a looked-up current address. Mode 1 checks a promo reply and
 * applies a percentage discount capped by the server's maximum. Any other mode prices the route
 * from distance and starts RouteLoader mode 1 to draw it. Mode 1 reads baseFare, so its discount
 * is based on the last fare the default branch stored there.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceSend;

import java.util.Locale;

import org.json.JSONObject;

public final class ServiceSendUiUpdate implements Runnable {
    public final int mode;
    public final ServiceSend service;
    /**
     * Reply text whose meaning depends on mode: an address, a JSON promo reply, or a route reply
     * in which "NODRV" is checked for.
     */
    public final String data;

    public ServiceSendUiUpdate(ServiceSend service, String data, int mode) {
        this.service = service;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ServiceSend instance = service;
                String res = data;

                try {
                    instance.loadingOverlay.setVisibility(View.GONE);
                    // An empty reply keeps the previous fromAddress and label.
                    if (!res.equals("")) {
                        instance.fromAddress = res;
                        instance.currentAddressView.setText(res);
                    }
                } catch (Exception ex) {
                }
                break;
            }

            case 1: {
                ServiceSend instance = service;
                String res = data;

                try {
                    instance.loadingOverlay.setVisibility(View.GONE);
                    JSONObject response = new JSONObject(res);
                    if (response.has("res_code")) {
                        // res_code is a string in the JSON; a missing field or a non-numeric value
                        // throws into the catch, which treats it as an invalid coupon.
                        int code = Integer.parseInt(response.getString("res_code"));
                        String message;
                        if (code == 0) {
                            message = response.getString("res_message");
                        } else if (code == 1) {
                            int minOrder = Integer.parseInt(response.getString("min_order"));
                            int maxDiscount = Integer.parseInt(response.getString("max_diskon"));
                            int percent = Integer.parseInt(response.getString("persen_diskon"));
                            int fare = instance.baseFare;
                            // The discount is a percentage of the fare, capped at the maximum
                            if (fare >= minOrder) {
                                // Integer math truncates and multiplies before dividing, so
                                // percent * fare must fit in an int; for example a fare of 25000
                                // at 10 percent gives 2500, which a max_diskon of 2000 caps to
                                // 2000.
                                instance.promoDiscount = percent * fare / 100;
                                if (instance.promoDiscount > maxDiscount) {
                                    instance.promoDiscount = maxDiscount;
                                }
                            }
                            int discount = instance.promoDiscount;
                            // A zero discount, or one larger than the fare, falls through to the
                            // invalid-coupon toast and resetPromo.
                            if (discount != 0 && discount <= fare) {
                                instance.promoValueView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", discount).replace(',', '.')));
                                // The total shown is baseFare minus promoDiscount; for example
                                // 25000 - 2000 shows as Rp. 23.000.
                                instance.totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", instance.baseFare - instance.promoDiscount).replace(',', '.')));
                                instance.resetPromoImage.setVisibility(View.VISIBLE);
                                // Returning here skips the toast and resetPromo below, which run
                                // only for code 0 and for rejected discounts.
                                return;
                            }
                            message = instance.getResources().getString(R.string.ErrInvalidKuponPromo);
                        } else if (code == 9) {
                            // Clear the stored session and return to Main
                            instance.database.openDatabase();
                            instance.database.resetSettings();
                            instance.database.close();
                            Toast.makeText(instance, response.getString("res_message"), Toast.LENGTH_LONG).show();
                            instance.startActivity(new Intent(instance, Main.class));
                            instance.finish();
                            return;
                        } else {
                            // Codes other than 0, 1 and 9 leave the promo state and the screen
                            // unchanged apart from the hidden overlay.
                            return;
                        }
                        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                        instance.resetPromo();
                    }
                } catch (Exception ex) {
                    // Any exception, including a body that is not JSON, shows the invalid-coupon
                    // message and resets the promo.
                    Toast.makeText(instance, instance.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();
                    instance.resetPromo();
                }
                break;
            }

            default: {
                ServiceSend instance = service;
                String res = data;

                try {
                    instance.loadingOverlay.setVisibility(View.GONE);
                    instance.resetPromo();
                    // resetPromo has already run, so the route is priced without a discount; a
                    // "NODRV" reply skips pricing and shows the no-driver dialog instead.
                    if (!res.equals("NODRV")) {
                        int distance = instance.distance;
                        // A distance of 0 or -1 is not priced and retryRoute is called instead;
                        // apart from the NODRV check, the reply text plays no part in pricing.
                        if (distance != 0 && distance != -1) {
                            if (distance <= instance.maxServiceDistance) {
                                // Minimum fare, plus the per-km rate beyond the minimum distance
                                int minimumFare = instance.baseFare = instance.startingPrice;
                                int minimumDistance = instance.startingKilometers;
                                if (distance > minimumDistance) {
                                    instance.baseFare = (distance - minimumDistance) * instance.pricePerKilometer + minimumFare;
                                }
                                instance.distanceView.setText(String.format("%s Km", distance));
                                instance.priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", instance.baseFare).replace(',', '.')));
                                instance.totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", instance.baseFare).replace(',', '.')));
                                instance.nextContainer.setVisibility(View.VISIBLE);
                                // The route line is built on a new thread, and RouteLoader mode 1
                                // posts the resulting polyline back to the UI thread itself.
                                new Thread(new RouteLoader(instance, 1)).start();
                            } else {
                                // A destination beyond maxServiceDistance is cleared from the
                                // fields, the input and the map markers before the message shows
                                // both distances.
                                instance.toAddress = "";
                                instance.toLat = 0.0;
                                instance.toLng = 0.0;
                                instance.toEditText.setText("");
                                instance.nextContainer.setVisibility(View.GONE);
                                instance.drawMarkers();
                                instance.showMessage(instance.getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(instance.distance), String.valueOf(instance.maxServiceDistance)));
                            }
                        } else {
                            instance.retryRoute();
                        }
                    } else {
                        instance.showNoDriverDialog();
                    }
                } catch (Exception ex) {
                    // A failure anywhere in pricing also falls back to retryRoute.
                    instance.retryRoute();
                }
                break;
            }
        }
    }
}
