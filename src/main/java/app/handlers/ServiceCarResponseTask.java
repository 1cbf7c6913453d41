/*
 * Applies a reply string to the car booking screen, with action choosing how. Action 0 shows a
 * resolved pickup address. Action 1 parses nearby drivers from JSON and draws them. Any other
 * action turns the route distance into a price, clears a destination that is too far, shows a
 * no-driver dialog or retries. The pricing path starts CarBackgroundTask action 3 on a new thread
 * once the price is shown. Every branch changes views, so the task runs on the UI thread.
 */
package app.handlers;

import android.view.View;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceCar;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceCarResponseTask implements Runnable {
    public final int action;
    public final ServiceCar car;
    /**
     * Raw reply text; a null value throws on the first equals call, and the surrounding catch
     * absorbs it.
     */
    public final String response;

    public ServiceCarResponseTask(ServiceCar car, String response, int action) {
        this.action = action;
        this.car = car;
        this.response = response;
    }

    private void showAddress() {
        final ServiceCar car = this.car;
        final String response = this.response;
        try {
            // The loading view is hidden first, so it goes away even when the reply is empty.
            car.loadingLayout.setVisibility(View.GONE);

            // An empty reply keeps the previous fromAddress and label text.
            if (!response.equals("")) {
                car.fromAddress = response;
                car.currentAddressText.setText(response);
            }
        } catch (final Exception ignored) {
        }
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                showAddress();
                return;
            case 1:
                ServiceCar car = this.car;
                String response = this.response;
                try {
                    JSONObject root = new JSONObject(response);

                    // Without a data_driver key, nearbyCars keeps whatever value it had before.
                    if (root.has("data_driver")) {
                        final JSONArray drivers = root.getJSONArray("data_driver");

                        if (drivers.length() != 0) {
                            car.nearbyCars = new ServiceCar.NearbyCar[drivers.length()];
                            int i = 0;
                            while (i < drivers.length()) {
                                // tipe_driver must be an integer string; a parse failure jumps to
                                // the catch, leaving nearbyCars partly filled with nulls and
                                // showNearbyCars uncalled.
                                int type = Integer.parseInt(drivers.getJSONObject(i).getString("tipe_driver"));
                                // Coordinates arrive as strings scaled by a million: "-6200000"
                                // becomes -6.2 degrees.
                                double lat = Double.parseDouble(drivers.getJSONObject(i).getString("latitude")) / 1E6;
                                double lng = Double.parseDouble(drivers.getJSONObject(i).getString("longitude")) / 1E6;
                                car.nearbyCars[i] = new ServiceCar.NearbyCar(type, lat, lng);
                                ++i;
                            }
                        } else {
                            // An empty list clears nearbyCars, so the check below sets
                            // carsAvailable to 0.
                            car.nearbyCars = null;
                        }
                    }

                    if (car.nearbyCars != null) {
                        car.showNearbyCars();
                    } else {
                        car.carsAvailable = 0;
                    }
                } catch (Exception ignored) {
                }

                return;
            default:
                car = this.car;
                response = this.response;
                try {
                    car.loadingLayout.setVisibility(View.GONE);
                    // resetPromo runs before the reply is checked, so each route result clears any
                    // applied promo.
                    car.resetPromo();
                    String responseStr = response;

                    // NODRV leads to the no-driver dialog; any other reply goes on to the distance
                    // checks.
                    if (!responseStr.equals("NODRV")) {
                        final int distance = car.distance;

                        // A distance of 0 or -1 means no usable route, so the fetch is retried.
                        if (distance != 0 && distance != -1) {
                            String string;
                            // Beyond maxServiceDistance the destination is cleared and a message
                            // shows both numbers.
                            if (distance <= car.maxServiceDistance) {
                                // startingPrice covers the first startingKilometers km, and each
                                // extra km adds pricePerKilometer. For example, 10000, 4 km, 2500
                                // and 7 km give 10000 + 3 * 2500 = 17500.
                                car.basePrice = car.startingPrice;
                                if (distance > car.startingKilometers) {
                                    car.basePrice = car.basePrice + (distance - car.startingKilometers) * car.pricePerKilometer;
                                }

                                car.distanceText.setText(String.format("%s Km", distance));
                                // Locale.US groups thousands with commas, which are then swapped
                                // for dots: 17500 becomes "17.500".
                                car.priceText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", car.basePrice).replace(',', '.')));
                                car.totalText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", car.basePrice).replace(',', '.')));
                                car.nextLayout.setVisibility(View.VISIBLE);
                                // Started only after a valid price is set and shown.
                                final Thread listenThread = new Thread(new CarBackgroundTask(car, 3));
                                listenThread.start();
                            } else {
                                // Clears the destination from the fields, the input box and the
                                // map markers before the message appears.
                                car.toAddress = "";
                                car.toLat = 0.0;
                                car.toLng = 0.0;
                                car.toInput.setText("");
                                car.nextLayout.setVisibility(View.GONE);
                                car.drawMarkers();
                                string = car.getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(car.distance), String.valueOf(car.maxServiceDistance));
                                car.showMessageDialog(string);
                            }
                        } else {
                            car.retryFetch();
                        }
                    } else {
                        car.showNoDriverDialog();
                    }
                } catch (Exception e) {
                    // Any exception, including one from a null response, also leads to a retry.
                    car.retryFetch();
                }

                return;

        }
    }
}
