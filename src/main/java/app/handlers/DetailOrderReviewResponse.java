/*
 * Turns the server's JSON answer to a submitted review into screen changes on the main thread,
 * keyed on res_code. The loading view is hidden first. Code 1 shows it again and starts a
 * DetailOrderImageTask with argument 1 on a new thread. Code 9 writes "0" to all three settings
 * and returns to Main, and code 0 only shows the message.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;

import org.json.JSONObject;

/**
 * UI-thread reply of a review sent from DetailOrder (of the driver or the merchant). A saved
 * review reloads the order detail.
 */
public final class DetailOrderReviewResponse implements Runnable {

    private final DetailOrder detail;
    private final String json;

    public DetailOrderReviewResponse(DetailOrder detail, String json) {
        this.detail = detail;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            detail.dialogLoading.setVisibility(View.GONE);
            JSONObject jObj = new JSONObject(json);
            // res_code arrives as a string and is parsed. Any code other than 0, 1 or 9 leaves the
            // loading view hidden and does nothing else.
            switch (Integer.parseInt(jObj.getString("res_code"))) {
                case 0:
                    Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                    detail.dialogLoading.setVisibility(View.VISIBLE);
                    new Thread(new DetailOrderImageTask(detail, 1)).start();
                    break;
                case 9:
                    detail.db.openDatabase();
                    detail.db.updateSettings("0", "0", "0");
                    detail.db.close();
                    Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                    detail.startActivity(new Intent(detail, Main.class));
                    detail.finish();
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or a non-numeric code all land here and show the
            // connection error. The loading view stays hidden if the first step already ran.
            Toast.makeText(detail, detail.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
        }
    }
}
