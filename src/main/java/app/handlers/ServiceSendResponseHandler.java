/*
 * Parses a JSON driver list for ServiceSend on the UI thread and either redraws the markers or
 * sets driversAvailable to 0. The drivers array on ServiceSend is shared state. It is replaced
 * only when the reply has data_driver, so a reply without it keeps and redraws the previous
 * drivers.
 */
package app.handlers;

import com.lordedor.indojek.ServiceSend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UI-thread handler for ServiceSend replies; kind 2 takes the nearby drivers (RouteLoader kind 0).
 */
public final class ServiceSendResponseHandler implements Runnable {
    public final ServiceSend send;
    public final String response;
    public final int kind;

    public ServiceSendResponseHandler(ServiceSend send, String response, int kind) {
        this.send = send;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("data_driver")) {
                JSONArray drivers = object.getJSONArray("data_driver");
                if (drivers.length() != 0) {
                    send.drivers = new ServiceSend.DriverInfo[drivers.length()];
                    for (int i = 0; i < drivers.length(); i++) {
                        JSONObject driver = drivers.getJSONObject(i);
                        // Latitude and longitude arrive as integer microdegrees in strings;
                        // dividing by 1E06 turns "-6200000" into -6.2.
                        send.drivers[i] = new ServiceSend.DriverInfo(Integer.parseInt(driver.getString("tipe_driver")),
                                Double.parseDouble(driver.getString("latitude")) / 1E06,
                                Double.parseDouble(driver.getString("longitude")) / 1E06);
                    }
                } else {
                    // An empty list clears the old drivers, which makes the check below set
                    // driversAvailable to 0.
                    send.drivers = null;
                }
            }
            if (send.drivers != null) {
                send.drawDriverMarkers();
            } else {
                send.driversAvailable = 0;
            }
        } catch (Exception ignored) {
        }
    }
}
