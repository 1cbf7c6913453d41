/*
 * Applies a server reply to a ChooseDestination on the UI thread, with kind choosing how the text
 * is read. kind 0 reads a JSON fare setup into the activity's pricing fields, kind 1 handles the
 * reply to placing an order, and any other kind treats the reply as a driver check and prices the
 * trip from the fare fields and the activity's distance. In both JSON branches res_code is read as
 * a string and parsed to an int; codes without a case are ignored, and code 9 wipes stored
 * settings and returns to Main.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.R;

import java.util.Locale;

import app.util.ResponseParser;
import org.json.JSONObject;

public final class DestinationResponseTask implements Runnable {
    public final ChooseDestination destination;
    public final String response;
    public final int kind;

    public DestinationResponseTask(ChooseDestination destination, String response, int kind) {
        this.kind = kind;
        this.destination = destination;
        this.response = response;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChooseDestination chooseDest = destination;
                String res = response;
                try {
                    // Any exception here, such as an empty or non-JSON reply, a missing key or a
                    // non-numeric res_code, is swallowed, so the fare fields keep their earlier
                    // values.
                    JSONObject jsonRes = new JSONObject(res);
                    if (jsonRes.has("res_code")) {
                        switch (Integer.parseInt(jsonRes.getString("res_code"))) {
                            case 0:
                                Toast.makeText(chooseDest, jsonRes.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // The default branch prices trips from these fields. A
                                // non-numeric value throws before any field is set.
                                int[] fares = ResponseParser.readInts(jsonRes, "harga_awal", "kilometer_awal", "harga_per_kilo", "max_jarak_layanan");
                                chooseDest.startingPrice = fares[0];
                                chooseDest.startingKilometers = fares[1];
                                chooseDest.pricePerKilometer = fares[2];
                                chooseDest.maxServiceDistance = fares[3];
                                break;
                            case 9:
                                // Logout
                                chooseDest.database.openDatabase();
                                chooseDest.database.resetSettings();
                                chooseDest.database.close();
                                Toast.makeText(chooseDest, jsonRes.getString("res_message"), Toast.LENGTH_LONG).show();
                                Intent keluar1 = new Intent(chooseDest, Main.class);
                                chooseDest.startActivity(keluar1);
                                chooseDest.finishAffinity();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 1:
                ChooseDestination chooseDest2 = destination;
                String res2 = response;
                try {
                    // The loading overlay is hidden before parsing, so it disappears even when the
                    // reply cannot be read.
                    chooseDest2.dialogLoading.setVisibility(View.GONE);
                    JSONObject jsonRes2 = new JSONObject(res2);
                    if (jsonRes2.has("res_code")) {
                        switch (Integer.parseInt(jsonRes2.getString("res_code"))) {
                            case 0:
                                Toast.makeText(chooseDest2, jsonRes2.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1: {
                                Intent orderActIntent = new Intent(chooseDest2, OrderSavedAnimated.class);
                                // The server's id_transaction value is forwarded under the extra
                                // name id_transaksi.
                                orderActIntent.putExtra("id_transaksi", jsonRes2.getString("id_transaction"));
                                orderActIntent.putExtra("tipe_layanan", String.valueOf(chooseDest2.serviceType));
                                chooseDest2.startActivity(orderActIntent);
                                chooseDest2.finishAffinity();
                                break;
                            }

                            case 6:
                                // Show Message Dialog
                                chooseDest2.showMessageDialog(jsonRes2.getString("res_message"));
                                break;
                            case 9:
                                // Logout
                                chooseDest2.database.openDatabase();
                                chooseDest2.database.resetSettings();
                                chooseDest2.database.close();
                                Toast.makeText(chooseDest2, jsonRes2.getString("res_message"), Toast.LENGTH_LONG).show();
                                Intent keluar1 = new Intent(chooseDest2, Main.class);
                                chooseDest2.startActivity(keluar1);
                                chooseDest2.finishAffinity();
                                break;
                        }
                    }
                } catch (Exception e) {
                    // An empty reply from a failed request also lands here, because new JSONObject
                    // throws on an empty string.
                    Toast.makeText(chooseDest2, chooseDest2.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                ChooseDestination chooseDest3 = destination;
                String res3 = response;
                try {
                    chooseDest3.dialogLoading.setVisibility(View.GONE);
                    // The promo is reset on every reply, before the NODRV and distance checks.
                    chooseDest3.resetPromo();
                    // NODRV is matched exactly; any other text, including an empty reply, goes on
                    // to the distance check.
                    if (!res3.equals("NODRV")) {
                        // A distance of 0 or -1 skips pricing and calls fetchDriversIfReady
                        // instead.
                        if ((chooseDest3.distance != 0) && (chooseDest3.distance != -1)) {
                            // Within the maximum service distance
                            if (chooseDest3.distance <= chooseDest3.maxServiceDistance) {
                                // Starting price plus per-km charge beyond the initial kilometers
                                chooseDest3.baseFare = chooseDest3.startingPrice;
                                // Example: startingPrice 10000, startingKilometers 4,
                                // pricePerKilometer 2500 and distance 6 give 10000 + (6 - 4) *
                                // 2500 = 15000. Trips up to startingKilometers pay startingPrice
                                // only.
                                if (chooseDest3.distance > chooseDest3.startingKilometers) {
                                    chooseDest3.baseFare = chooseDest3.baseFare + ((chooseDest3.distance - chooseDest3.startingKilometers) * chooseDest3.pricePerKilometer);
                                }
                                // Update Distance
                                chooseDest3.distanceText.setText(String.format("%s Km", chooseDest3.distance));
                                // Update Service Fee
                                chooseDest3.priceText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", chooseDest3.baseFare).replace(',', '.')));
                                // Update Promo Value
                                chooseDest3.promoValueText.setText("Rp. 0");
                                // Update Total
                                chooseDest3.totalText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", chooseDest3.baseFare + Integer.parseInt(chooseDest3.price)).replace(',', '.')));
                                // Show Next Panel
                                chooseDest3.nextLayout.setVisibility(View.VISIBLE);

                                // At this point the fee and total texts use US digit grouping with
                                // commas turned into dots, so 15000 shows as Rp. 15.000; the total
                                // adds Integer.parseInt(price) to baseFare, and a non-numeric
                                // price throws into the catch below. Once the panel is shown,
                                // DestinationTask with kind 3 runs on a new thread.
                                Thread promoThread = new Thread(new DestinationTask(chooseDest3, 3));
                                promoThread.start();
                            } else {
                                // Beyond the maximum service distance
                                chooseDest3.toName = "";
                                // Past the limit the destination is cleared and the markers are
                                // redrawn before the message, which shows both the distance and
                                // the limit.
                                chooseDest3.toLatitude = 0;
                                chooseDest3.toLongitude = 0;
                                chooseDest3.toField.setText("");
                                chooseDest3.nextLayout.setVisibility(View.GONE);
                                chooseDest3.placeMarkers();
                                chooseDest3.showMessageDialog(destination.getResources().getString(R.string.OthersDestinationTooFar, String.valueOf(chooseDest3.distance), String.valueOf(chooseDest3.maxServiceDistance)));
                            }

                        } else {
                            chooseDest3.fetchDriversIfReady();
                        }
                    } else {
                        // No Driver
                        chooseDest3.showNoDriverDialog();
                    }
                } catch (Exception e) {
                    // Any failure in this branch, such as a non-numeric price, ends in the same
                    // call as a distance of 0 or -1.
                    chooseDest3.fetchDriversIfReady();
                }
                break;
        }
    }
}
