/*
 * Handles a server reply in one of two ways, chosen by mode. Mode 0 reads a promo-code reply and
 * does one of three things: applies a capped percentage discount to the ChooseDestination fare
 * views, shows a message and resets the promo, or, on res_code 9, clears stored settings and
 * returns to Main. Any other mode reads driver positions from data_driver into driverLocations,
 * then either draws their markers or sets driverAvailable to 0. The task reads only the reply
 * string it was given and writes into the fields and views of the ChooseDestination it holds, so
 * it must run on the UI thread.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DestinationResponseTask2 implements Runnable {
    /**
     * Selects the branch in run: 0 for the promo reply, any other value for the driver list.
     */
    public final int mode;
    public final ChooseDestination destination;
    public final String response;

    public DestinationResponseTask2(ChooseDestination cd, String s,int x){
        mode=x;
        destination=cd;
        response=s;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int errorCode;
                String resMessage;
                final ChooseDestination destination1 = this.destination;
                final String tmp = this.response;
                try{
                    // The loading dialog is hidden before parsing, so it goes away even when the
                    // reply is not valid JSON.
                    destination1.dialogLoading.setVisibility(View.GONE);
                    final JSONObject jObj = new JSONObject(tmp);
                    if (jObj.has("res_code")) {
                        // res_code arrives as a string, and a non-numeric value throws and is
                        // caught below. Codes other than 0, 1 and 9 do nothing.
                        errorCode = Integer.parseInt(jObj.getString("res_code"));
                        switch (errorCode) {
                            case 0:
                            case 1:
                                if (errorCode == 0) {
                                    resMessage = jObj.getString("res_message");
                                } else {
                                    // Code 1 carries the promo terms as strings; a missing or
                                    // non-numeric field throws and lands in the catch below, which
                                    // shows the invalid-promo message.
                                    int minOrder = Integer.parseInt(jObj.getString("min_order"));
                                    int maxDiskon = Integer.parseInt(jObj.getString("max_diskon"));
                                    int persenDiskon = Integer.parseInt(jObj.getString("persen_diskon"));
                                    // Example: baseFare 20000, min_order 10000, persen_diskon 10
                                    // and max_diskon 5000 give 10 * 20000 / 100 = 2000, which is
                                    // under the cap, so the discount is 2000. When baseFare is
                                    // below min_order, discountAmount keeps whatever value it
                                    // already had.
                                    if (destination1.baseFare >= minOrder) {
                                        destination1.discountAmount = persenDiskon * destination1.baseFare / 100;
                                        if (destination1.discountAmount > maxDiskon)
                                            destination1.discountAmount = maxDiskon;
                                    }
                                    // A zero discount, or one larger than the fare, is treated as
                                    // an invalid promo.
                                    if (destination1.discountAmount != 0 && destination1.discountAmount <= destination1.baseFare) {
                                        // Amounts are grouped with US commas and then the commas
                                        // become dots, so 2000 shows as "Rp. 2.000". The total
                                        // adds price, parsed from its string, to baseFare and
                                        // subtracts the discount.
                                        destination1.promoValueText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", destination1.discountAmount).replace(',', '.')));
                                        destination1.totalText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", destination1.baseFare + Integer.parseInt(destination1.price) - destination1.discountAmount).replace(',', '.')));
                                        destination1.resetPromoImage.setVisibility(View.VISIBLE);
                                        // Returning here skips the toast and resetPromo that
                                        // follow.
                                        return;
                                    }
                                    resMessage = destination1.getResources().getString(R.string.ErrInvalidKuponPromo);
                                }
                                Toast.makeText(destination1, resMessage, Toast.LENGTH_LONG).show();
                                destination1.resetPromo();
                                return;
                            case 9:
                                // The database is opened, its settings reset, then closed, before
                                // the screen restarts at Main and finishes.
                                destination1.database.openDatabase();
                                destination1.database.resetSettings();
                                destination1.database.close();
                                Toast.makeText(destination1, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                destination1.startActivity(new Intent(destination1, Main.class));
                                destination1.finish();
                        }
                    }
                }catch (Exception e){
                    // Any parse or view failure in mode 0 ends in the same invalid-promo message
                    // and promo reset.
                    Toast.makeText(destination1, destination1.getResources().getString(R.string.ErrInvalidKuponPromo), Toast.LENGTH_LONG).show();
                    destination1.resetPromo();
                }
                break;
            default:
                final ChooseDestination destination2 = this.destination;
                final String temp = this.response;
                try{
                    final JSONObject Obj = new JSONObject(temp);
                    if (Obj.has("data_driver")) {
                        final JSONArray jsonArray = Obj.getJSONArray("data_driver");
                        if (jsonArray.length() != 0) {
                            // The array is sized to the reply and replaces any earlier list; a
                            // reply without data_driver leaves the previous list in place.
                            destination2.driverLocations = new ChooseDestination.DriverLocation[jsonArray.length()];
                            for (int a = 0; a < jsonArray.length(); ++a) {
                                // errorCode is reused here to hold the driver type.
                                errorCode = Integer.parseInt(jsonArray.getJSONObject(a).getString("tipe_driver"));
                                // Coordinates arrive as integers scaled by a million, so
                                // "-6123456" becomes -6.123456 degrees.
                                final double latdrv = Double.parseDouble(jsonArray.getJSONObject(a).getString("latitude")) / 1000000.0;
                                final double lngdrv = Double.parseDouble(jsonArray.getJSONObject(a).getString("longitude")) / 1000000.0;
                                destination2.driverLocations[a] = new ChooseDestination.DriverLocation(errorCode, latdrv, lngdrv);
                            }
                        }else{
                            destination2.driverLocations = null;
                        }
                    }
                    // With no list, driverAvailable is set to 0 instead of drawing markers;
                    // failures in this branch are ignored without any message.
                    if (destination2.driverLocations != null) {
                        destination2.showDriverMarkers();
                    }else{
                        destination2.driverAvailable = 0;
                    }
                }catch (Exception e){}
                break;
        }
    }
}
