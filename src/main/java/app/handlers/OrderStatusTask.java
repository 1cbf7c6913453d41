/*
 * Reads one JSON status reply for a waiting order and acts on it on the UI thread. With res_code 1
 * the status decides: 1, 2 or 7 hand off to openOrderOnProcess. Status 8 shows the message,
 * cancels the pending timeout and returns to Home. res_code 9 resets the stored settings and
 * returns to Main. Any other value, or a parse error, leaves the screen waiting.
 */
package app.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSavedAnimated;

import org.json.JSONObject;

/**
 * UI-thread handler for a status poll of a waiting order. Mode 1 is a regular poll, mode 0 the
 * last one; both open OrderOnProcess once a driver has the order (status 1, 2 or 7).
 */
public final class OrderStatusTask implements Runnable {

	private final int mode;
	private final OrderSavedAnimated activity;
	private final String response;

	public OrderStatusTask(OrderSavedAnimated activity, String response, int mode){
		this.mode = mode;
		this.activity = activity;
		this.response = response;
	}

	@Override
	public final void run() {
		try {
			JSONObject json = new JSONObject(response);
			switch (Integer.parseInt(json.getString("res_code"))) {
				case 1:
					int status = Integer.parseInt(json.getString("status"));
					if (status == 1 || status == 2 || status == 7) {
						activity.openOrderOnProcess();
					} else if (status == 8) {
						Toast.makeText(activity, json.getString("res_message"), Toast.LENGTH_LONG).show();
						// The timeout callback is removed before leaving, so it cannot run after
						// this screen has finished.
						activity.handler.removeCallbacks(activity.timeoutTask);
						activity.startActivity(new Intent(activity, Home.class));
						activity.finish();
					}
					break;
				case 9:
					activity.dbHelper.openDatabase();
					activity.dbHelper.resetSettings();
					activity.dbHelper.close();
					Toast.makeText(activity, json.getString("res_message"), Toast.LENGTH_LONG).show();
					activity.startActivity(new Intent(activity, Main.class));
					activity.finish();
					break;
			}
		} catch (Exception ignored) {
		}
	}
}
