/*
 * Applies ServiceRide server replies to the activity. Mode 0 treats the body as a plain address
 * string, not JSON. Mode 1 parses the tariff values into the ride fields. Any other mode parses a
 * promo reply and computes the discount from ride.tarifDasar as it stands when the reply arrives.
 * The JSON modes share the res_code pattern: 0 shows res_message, 1 applies the data, 9 resets
 * settings and returns to Main. In the promo branch every failure ends in resetPromo.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRide;

import java.util.Locale;

import app.util.ResponseParser;
import org.json.JSONObject;

/**
 * Response handlers for ServiceRide.
 *
 * Modes:
 * 0 — hides loading and shows the returned address
 * 1 — stores the tariff values
 * other — applies a promo code response
 */
public final class ServiceRideResponse implements Runnable {
    public final int mode;
    public final ServiceRide ride;
    /**
     * The raw body. In mode 0 it is used directly as the address text.
     */
    public final String json;

    public ServiceRideResponse(ServiceRide ride, String json, int mode) {
        this.mode = mode;
        this.ride = ride;
        this.json = json;
    }

    @Override
    public void run() {
        ServiceRide ride = this.ride;
        String json = this.json;
        switch (mode) {
            case 0:
                /**
                 * Hide loading, set address
                 **/
                try {
                    ride.LoadingLayout.setVisibility(View.GONE);
                    // An empty body leaves the previous address in place, but the loading layout
                    // is still hidden.
                    if (!json.equals("")) {
                        // The address is kept in alamatDari as well as shown on screen.
                        ride.alamatDari = json;
                        ride.TVAddressCurrentLocation.setText(json);
                    }
                } catch (Exception e) {
                }
                break;
            case 1:
                /**
                 * Tariff response
                 **/
                try {
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.has("res_code")) {
                        // A missing or non-numeric res_code is swallowed silently in this branch,
                        // so the tariff fields keep their earlier values.
                        int resCode = Integer.parseInt(jObj.getString("res_code"));
                        switch (resCode) {
                            case 0:
                                // Error, display message from JSON
                                Toast.makeText(ride, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // A non-numeric field throws before any value is stored.
                                int[] fares = ResponseParser.readInts(jObj, "harga_awal", "kilometer_awal", "harga_per_kilo", "radius_layanan", "max_jarak_layanan");
                                ride.startingPrice = fares[0];
                                ride.startingKilometers = fares[1];
                                ride.pricePerKilometer = fares[2];
                                ride.radius = fares[3];
                                ride.maxServiceDistance = fares[4];
                                break;
                            case 9:
                                // Reset stored values and return to Main
                                ride.data.openDatabase();
                                // The stored settings are cleared before Main starts and this
                                // activity finishes.
                                ride.data.resetSettings();
                                ride.data.close();
                                Toast.makeText(ride, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                ride.startActivity(new Intent(ride, Main.class));
                                ride.finish();
                                break;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                /**
                 * Promo code response
                 **/
                try {
                    // Loading is hidden first, so every promo outcome clears it.
                    ride.LoadingLayout.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.has("res_code")) {
                        int resCode = Integer.parseInt(jObj.getString("res_code"));
                        switch (resCode) {
                            case 0:
                                // Error, display message from JSON
                                Toast.makeText(ride, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                ride.resetPromo();
                                break;
                            case 1:
                                int minOrder = Integer.parseInt(jObj.getString("min_order"));
                                int maxDiscount = Integer.parseInt(jObj.getString("max_diskon"));
                                int discountPercent = Integer.parseInt(jObj.getString("persen_diskon"));
                                // The fare used is whatever tarifDasar holds when the reply
                                // arrives.
                                int orderPrice = ride.tarifDasar;
                                // Percentage discount from min_order on, capped at max_diskon
                                if (orderPrice >= minOrder && (ride.diskon = discountPercent * orderPrice / 100) > maxDiscount) {
                                    ride.diskon = maxDiscount;
                                }
                                int discount = ride.diskon;
                                // A discount that is zero or larger than the fare is treated as an
                                // invalid coupon.
                                if (discount != 0 && discount <= orderPrice) {
                                    ride.TVNilaiPromo.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", discount).replace(',', '.')));
                                    // The amount to pay is the fare minus the discount. For
                                    // example, 40000 - 3000 = 37000, shown as "Rp. 37.000".
                                    ride.TVTotalBayar.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", ride.tarifDasar - ride.diskon).replace(',', '.')));
                                    ride.IVHapusKupon.setVisibility(View.VISIBLE);
                                    break;
                                }
                                Toast.makeText(ride, ride.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();
                                ride.resetPromo();
                                break;
                            case 9:
                                // Reset stored values and return to Main
                                ride.data.openDatabase();
                                ride.data.resetSettings();
                                ride.data.close();
                                Toast.makeText(ride, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                ride.startActivity(new Intent(ride, Main.class));
                                ride.finish();
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure in a promo reply is reported as an invalid coupon, and
                    // resetPromo is called.
                    Toast.makeText(ride, ride.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();
                    ride.resetPromo();
                }
                break;
        }
    }
}
