/*
 * Applies a JSON reply to ServiceSend on the UI thread; mode 1 hides the loading overlay before
 * parsing. res_code is checked in order. 0 shows the message. 1 either stores four fare numbers in
 * mode 0 or opens OrderSavedAnimated for the new transaction in mode 1. 6 in mode 1 shows the
 * message, and 9 resets the settings and returns to Main.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceSend;

import app.util.ResponseParser;
import org.json.JSONObject;

/**
 * UI-thread handler for ServiceSendSubmitter replies: mode 0 the tariff, mode 1 the order result.
 */
public final class ServiceSendResultUpdate implements Runnable {
    public final ServiceSend send;
    public final String response;
    public final int mode;

    public ServiceSendResultUpdate(ServiceSend send, String response, int mode) {
        this.send = send;
        this.response = response;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            if (mode == 1) {
                send.loadingOverlay.setVisibility(View.GONE);
            }
            JSONObject object = new JSONObject(response);
            // A reply without res_code is dropped silently in both modes.
            if (!object.has("res_code")) {
                return;
            }
            int resCode = Integer.parseInt(object.getString("res_code"));
            if (resCode == 0) {
                Toast.makeText(send, object.getString("res_message"), Toast.LENGTH_LONG).show();
            } else if (resCode == 1 && mode == 0) {
                // The four values are used by position, in the order the keys are listed.
                int[] fares = ResponseParser.readInts(object, "harga_awal", "kilometer_awal", "harga_per_kilo", "max_jarak_layanan");
                send.startingPrice = fares[0];
                send.startingKilometers = fares[1];
                send.pricePerKilometer = fares[2];
                send.maxServiceDistance = fares[3];
            } else if (resCode == 1) {
                Intent intent = new Intent(send, OrderSavedAnimated.class);
                intent.putExtra("id_transaksi", object.getString("id_transaction"));
                // The transaction id goes under id_transaksi, and the service type is passed as
                // the text "3".
                intent.putExtra("tipe_layanan", "3");
                send.startActivity(intent);
                send.finish();
            } else if (resCode == 6 && mode == 1) {
                send.showMessage(object.getString("res_message"));
            } else if (resCode == 9) {
                send.database.openDatabase();
                send.database.resetSettings();
                send.database.close();
                Toast.makeText(send, object.getString("res_message"), Toast.LENGTH_LONG).show();
                send.startActivity(new Intent(send, Main.class));
                send.finish();
            }
        } catch (Exception e) {
            // Only a failed order submission shows the connection error; a failed tariff reply is
            // dropped silently.
            if (mode == 1) {
                Toast.makeText(send, send.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
            }
        }
    }
}
