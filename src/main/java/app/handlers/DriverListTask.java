/*
 * Does the network work for the driver subscription screen off the UI thread, storing results on
 * the host and posting DriverSubscribeRunnable back to the UI. Action 0 posts the user id, token,
 * subscribed ids and language as a multipart form and turns the data_driver array into DriverItem
 * objects. It then posts UI code 0 whether or not the request succeeded. The photo pass reads the
 * drivers array that action 0 fills, so it depends on that run finishing first.
 */
package app.handlers;

import com.lordedor.indojek.DriverSubscribe;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background work for the driver subscription screen: action 0 loads the driver list,
 * any other action loads the driver photos.
 */
public final class DriverListTask implements Runnable {

    public DriverListTask(DriverSubscribe host, int idx) {
        this.action = idx;
        this.host = host;
    }

    public final int action;
    public final DriverSubscribe host;

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                DriverSubscribe host = this.host;
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(host.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(host.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("driver_rec", new StringBody(host.subscribedIds, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(host.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    String result = host.prefs.postEntity(entity, "?cmd=qbd67tg78igfityf6r");
                    JSONObject jsonObj = new JSONObject(result);
                    // A reply without data_driver leaves drivers at its previous value, while an
                    // empty array sets it to null.
                    if (jsonObj.has("data_driver")) {
                        JSONArray array = jsonObj.getJSONArray("data_driver");
                        boolean nonEmpty = array.length() != 0;
                        if (nonEmpty) {
                            host.drivers = new DriverSubscribe.DriverItem[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                String driverId = array.getJSONObject(i).getString("id_driver");
                                String name = array.getJSONObject(i).getString("nama");
                                // The vehicle label joins two fields, so "Bike" and "AB 12" give
                                // "Bike (AB 12)".
                                String vehicle = array.getJSONObject(i).getString("jeken")
                                        + " (" + array.getJSONObject(i).getString("nopol") + ")";
                                String score = array.getJSONObject(i).getString("score");
                                host.drivers[i] = new DriverSubscribe.DriverItem(driverId, name, vehicle, score);
                            }
                        } else {
                            host.drivers = null;
                        }
                    }
                } catch (Exception e) {
                }
                // This is posted outside the try, so the UI refreshes after success, failure, or
                // an empty list alike.
                Runnable ui = new DriverSubscribeRunnable(host, 0);
                host.runOnUiThread(ui);
                break;
            }
            default: {
                DriverSubscribe host = this.host;
                try {
                    // A null drivers array throws here, and the catch ends the pass quietly
                    // without loading any photos.
                    for (DriverSubscribe.DriverItem drv : host.drivers) {
                        // returnToAccount is checked for each driver. Once it is set, the
                        // remaining drivers get a null photo and no further downloads or UI posts
                        // happen.
                        if (!host.returnToAccount) {
                            String q = "?cmd=opefh65thw875yhitu&id_user=" + host.userId + "&token=" + host.userToken + "&id_driver=" + drv.driverId;
                            drv.photo = host.prefs.loadImage(drv.driverId, 0, 1, q);
                            // A UI refresh is posted after each photo, so images show up one at a
                            // time.
                            Runnable ui = new DriverSubscribeRunnable(host, 1);
                            host.runOnUiThread(ui);
                        } else {
                            drv.photo = null;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }

}
