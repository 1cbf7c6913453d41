/*
 * Applies a server reply to the ServiceCar screen. It shows toasts and changes views, so it needs
 * the UI thread. Each mode parses the reply as JSON and switches on res_code, read as an integer
 * string. Code 0 shows res_message, code 9 clears stored settings and returns to Main, and code 1
 * does the mode's own work. Mode 0 stores fare settings, mode 1 applies a promo discount, and
 * other modes open OrderSavedAnimated for the new transaction. A reply without res_code, or with
 * any other code, does nothing beyond hiding the loading layout in modes 1 and up.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceCar;

import java.util.Locale;

import app.util.ResponseParser;
import org.json.JSONObject;

public final class ServiceResponseTask implements Runnable {

	private final int mode;
	private final String response;
	private final ServiceCar ride;

	public ServiceResponseTask(ServiceCar ride, String response, int mode){
		this.mode = mode;
		this.ride = ride;
		this.response = response;
	}

	@Override
	public final void run() {
		switch (this.mode){
			case 0:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("res_code")) {
						// A res_code that is not an integer string throws into the catch, which in
						// this mode is silent and leaves the fares unchanged.
						int res_code = Integer.parseInt(jsonObject.getString("res_code"));
						Intent intent;

						switch (res_code) {
							case 0: // NOK
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();
								break;

							case 1: // OK
								// Each field must be an integer string. One bad value stops the
								// handler before any field is set.
								int[] fares = ResponseParser.readInts(jsonObject, "harga_awal", "kilometer_awal", "harga_per_kilo", "max_jarak_layanan");
								// readInts returns values in the order the keys were given:
								// starting price, starting kilometres, price per kilometre,
								// maximum service distance.
								ride.startingPrice = fares[0];
								ride.startingKilometers = fares[1];
								ride.pricePerKilometer = fares[2];
								ride.maxServiceDistance = fares[3];

								break;

							case 9: // Logout dan pindah activity...
								// Settings are cleared between openDatabase and close; the user is
								// then sent to Main and this screen finishes.
								ride.database.openDatabase();
								ride.database.resetSettings();
								ride.database.close();
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();
								intent = new Intent(ride, Main.class);
								ride.startActivity(intent);
								ride.finish();
								break;
						}
					}
				} catch (Exception ex) {}
				break;

			case 1:
				try {
					// The loading layout is hidden before parsing, so it goes away even when the
					// reply cannot be parsed.
					ride.loadingLayout.setVisibility(View.GONE);

					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("res_code")) {
						int res_code = Integer.parseInt(jsonObject.getString("res_code"));
						Intent intent;

						switch (res_code) {
							case 0: // NOK
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();

								ride.resetPromo();
								break;

							case 1: // OK
								int minOrder = Integer.parseInt(jsonObject.getString("min_order"));
								int maxDiskon = Integer.parseInt(jsonObject.getString("max_diskon"));
								int persenDiskon = Integer.parseInt(jsonObject.getString("persen_diskon"));

								// Worked example: basePrice 50000, min_order 20000, persen_diskon
								// 10, max_diskon 3000 gives 5000, capped to 3000, and the total
								// shows as Rp. 47.000. Below min_order, discountAmount keeps
								// whatever value it already held.
								if (ride.basePrice >= minOrder){
									ride.discountAmount = ride.basePrice * persenDiskon / 100;
									if (ride.discountAmount > maxDiskon) ride.discountAmount = maxDiskon;
								}

								// A zero discount, or one larger than basePrice, counts as an
								// invalid coupon: a toast is shown and the promo is reset.
								if (ride.discountAmount != 0 && ride.discountAmount <= ride.basePrice) {
									// Set Value Promo yang dapat dipakai...
									ride.promoValueText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", ride.discountAmount).replace(',', '.')));
									ride.totalText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", ride.basePrice - ride.discountAmount).replace(',', '.')));
									ride.resetPromoButton.setVisibility(View.VISIBLE);
								}
								else {
									Toast.makeText(ride, ride.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();

									ride.resetPromo();
								}
								break;

							case 9: // Logout dan pindah activity...
								ride.database.openDatabase();
								ride.database.resetSettings();
								ride.database.close();
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();
								intent = new Intent(ride, Main.class);
								ride.startActivity(intent);
								ride.finish();
								break;
						}
					}
				} catch (Exception ex) {
					// In mode 1, any parse failure, including an empty reply, is reported as an
					// invalid coupon, and the promo is reset.
					Toast.makeText(ride, ride.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();
					ride.resetPromo();
				}
				break;

			default:
				try {
					ride.loadingLayout.setVisibility(View.GONE);

					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("res_code")) {
						int res_code = Integer.parseInt(jsonObject.getString("res_code"));
						Intent intent;

						switch (res_code) {
							case 0: // NOK
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();
								break;

							case 1: // OK
								intent = new Intent(ride, OrderSavedAnimated.class);
								// The next screen gets id_transaction under the key id_transaksi
								// and a fixed tipe_layanan of "2", and this screen finishes.
								intent.putExtra("id_transaksi", jsonObject.getString("id_transaction"));
								intent.putExtra("tipe_layanan", "2");
								ride.startActivity(intent);
								ride.finish();
								break;

							case 6:
								// Code 6 shows res_message in a dialog instead of a toast.
								ride.showMessageDialog(jsonObject.getString("res_message"));
								break;

							case 9: // Logout dan pindah activity...
								ride.database.openDatabase();
								ride.database.resetSettings();
								ride.database.close();
								Toast.makeText(ride, jsonObject.getString("res_message"), Toast.LENGTH_LONG).show();
								intent = new Intent(ride, Main.class);
								ride.startActivity(intent);
								ride.finish();
								break;
						}
					}
				} catch (Exception ex) {
					// In this mode any exception, including one from an empty or unparsable reply,
					// is reported as a connection error.
					Toast.makeText(ride, ride.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
