/*
 * Applies one server response to a ServiceRide screen, chosen by mode. Mode 0 reads nearby driver
 * positions and draws them, mode 1 reacts to the result of submitting an order, and any other mode
 * prices the current route and shows the booking panel. The response text and mode are fixed at
 * construction, and run writes straight into the activity's fields and views. Since it changes
 * views and shows toasts, run has to execute on the UI thread.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRide;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceRideResponseTask implements Runnable {

    public final ServiceRide mainActivity;
    public final String response;
    public final int mode;

    public ServiceRideResponseTask(ServiceRide activity, String jsonResponse, int type) {
        this.mode = type;
        this.mainActivity = activity;
        this.response = jsonResponse;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    JSONObject object = new JSONObject(response);
                    // Without a data_driver key, placesDriver keeps its earlier value, so drivers
                    // from a previous response are drawn again.
                    if (object.has("data_driver")) {
                        JSONArray drivers = object.getJSONArray("data_driver");
                        if (drivers.length() != 0) {
                            // A non-empty array replaces placesDriver with a new array of the same
                            // length, one DriverPlace per entry.
                            mainActivity.placesDriver = new ServiceRide.DriverPlace[drivers.length()];
                            for (int i = 0; i < drivers.length(); i++) {
                                // Each field arrives as a string. A value that fails to parse
                                // throws, the catch below ends the update, and later entries stay
                                // null.
                                int driverType = Integer.parseInt(drivers.getJSONObject(i).getString("tipe_driver"));
                                // Coordinates arrive scaled by one million.
                                double latitude = Double.parseDouble(drivers.getJSONObject(i).getString("latitude"))
                                        / 1E06;
                                // For example, a string of -6200000 becomes -6.2 degrees.
                                double longitude = Double.parseDouble(drivers.getJSONObject(i).getString("longitude"))
                                        / 1E06;
                                mainActivity.placesDriver[i] = new ServiceRide.DriverPlace(driverType, latitude, longitude);
                            }
                        } else {
                            // An empty array clears placesDriver, which then sets driversAvail to
                            // 0 below.
                            mainActivity.placesDriver = null;
                        }
                    }
                    if (mainActivity.placesDriver != null) {
                        mainActivity.drawDrivers();
                    } else {
                        mainActivity.driversAvail = 0;
                    }
                } catch (Exception ignored) {}
                break;
            case 1:
                try {
                    // The loading overlay is hidden first, so it disappears even when parsing
                    // fails.
                    mainActivity.LoadingLayout.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    if (object.has("res_code")) {
                        // res_code arrives as a string. Codes other than 0, 1, 6 and 9 change
                        // nothing beyond the hidden overlay.
                        int resCode = Integer.parseInt(object.getString("res_code"));
                        if (resCode == 0) {
                            Toast.makeText(mainActivity, object.getString("res_message"), Toast.LENGTH_LONG).show();
                        } else if (resCode == 1) {
                            // Code 1 opens the saved-order screen with the returned transaction id
                            // and tipe_layanan "1" as a string, then closes this screen.
                            Intent intent = new Intent(mainActivity, OrderSavedAnimated.class);
                            intent.putExtra("id_transaksi", object.getString("id_transaction"));
                            intent.putExtra("tipe_layanan", "1");
                            mainActivity.startActivity(intent);
                            mainActivity.finish();
                        } else if (resCode == 6) {
                            mainActivity.showErrorDialog(object.getString("res_message"));
                        } else if (resCode == 9) {
                            // Clear the local data and go back to the start screen.
                            mainActivity.data.openDatabase();
                            mainActivity.data.resetSettings();
                            mainActivity.data.close();
                            Toast.makeText(mainActivity, object.getString("res_message"), Toast.LENGTH_LONG).show();
                            mainActivity.startActivity(new Intent(mainActivity, Main.class));
                            mainActivity.finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this branch, including malformed JSON, is reported as a
                    // connection-unavailable toast.
                    Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                try {
                    // Hides the overlay and resets the promo before the route is evaluated,
                    // whatever the outcome.
                    mainActivity.LoadingLayout.setVisibility(View.GONE);
                    mainActivity.resetPromo();
                    // The literal NODRV response skips pricing and shows the no-driver dialog
                    // instead.
                    if (!response.equals("NODRV")) {
                        int distance = mainActivity.distance;
                        // Distances of 0 and -1 are not priced; they trigger retryUpdateRoute, as
                        // does any exception in this branch.
                        if (distance != 0 && distance != -1) {
                            if (distance <= mainActivity.maxServiceDistance) {
                                // Base fare covers the first kilometres; each further km adds the per-km rate.
                                mainActivity.tarifDasar = mainActivity.startingPrice;
                                if (distance > mainActivity.startingKilometers) {
                                    // Example: startingPrice 8000, startingKilometers 4,
                                    // pricePerKilometer 2000 and distance 7 give (7 - 4) * 2000 +
                                    // 8000 = 14000. At 4 km or less the fare stays 8000.
                                    mainActivity.tarifDasar = (distance - mainActivity.startingKilometers) * mainActivity.pricePerKilometer
                                            + mainActivity.startingPrice;
                                }
                                mainActivity.TVJarak.setText(String.format("%s Km", Integer.valueOf(distance)));
                                // The amount is grouped with Locale.US commas, which are then
                                // swapped for dots, so 14000 becomes "14,000", then "14.000",
                                // shown as Rp. 14.000.
                                mainActivity.TVTarifLayanan.setText(String.format("Rp. %s",
                                        String.format(Locale.US, "%,d", Integer.valueOf(mainActivity.tarifDasar)).replace(',', '.')));
                                mainActivity.TVTotalBayar.setText(String.format("Rp. %s",
                                        String.format(Locale.US, "%,d", Integer.valueOf(mainActivity.tarifDasar)).replace(',', '.')));
                                mainActivity.NextLayout.setVisibility(View.VISIBLE);
                                // Starts RideBackgroundTask mode 4 only after the price and panel are
                                // shown.
                                new Thread(new RideBackgroundTask(mainActivity, 4)).start();
                            } else {
                                // Clears the destination text and coordinates and hides the panel,
                                // then redraws the markers before the dialog reports both
                                // distances.
                                mainActivity.alamatTo = "";
                                mainActivity.to_lat = 0.0;
                                mainActivity.to_lng = 0.0;
                                mainActivity.ETTo.setText("");
                                mainActivity.NextLayout.setVisibility(View.GONE);
                                mainActivity.drawMarkers();
                                mainActivity.showErrorDialog(mainActivity.getResources()
                                        .getString(R.string.OthersDestinationTooFar, String.valueOf(mainActivity.distance),
                                        String.valueOf(mainActivity.maxServiceDistance)));
                            }
                        } else {
                            mainActivity.retryUpdateRoute();
                        }
                    } else {
                        mainActivity.showNoDriverDialog();
                    }
                } catch (Exception e) {
                    // Any exception while pricing or updating views retries the route instead of
                    // showing an error.
                    mainActivity.retryUpdateRoute();
                }
                break;
        }
    }
}
