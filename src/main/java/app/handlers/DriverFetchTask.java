/*
 * Runs on a worker thread for a ChooseDriver screen, with the action code choosing the job. Action
 * 0 posts the user's credentials, start coordinates, radius and filters as a multipart form. It
 * parses the data_driver array into x.drivers, giving each driver a distance label and a local
 * subscribed flag, then posts ChooseDriverRunnable code 0 to the UI thread. Any other action walks
 * x.drivers, downloads each photo while the screen is not cancelled, and posts
 * ChooseDriverRunnable code 1 after each one. The photo pass therefore needs the list pass to have
 * filled drivers first; a null array throws inside its try and the pass ends with nothing posted.
 */
package app.handlers;

import android.location.Location;

import com.lordedor.indojek.ChooseDriver;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

// Mengambil daftar driver terdekat (action 0) atau foto tiap driver (lainnya) untuk ChooseDriver.
public final class DriverFetchTask implements Runnable {
    /**
     * The shared screen: request inputs are read from it, and results (drivers, each photo) are
     * written back to it from this worker thread.
     */
    public final ChooseDriver driver;
    public final int action;

    public DriverFetchTask(ChooseDriver host, int action) {
        this.driver = host;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                final ChooseDriver x = this.driver;

                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(x.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(x.userToken, ContentType.TEXT_PLAIN));
                    // Coordinates go to the server as integer micro-degrees, truncated toward
                    // zero: latitude -6.2000001 times 1E6 gives -6200000.1, which is sent as
                    // -6200000. Reply coordinates are divided by 1E6 on the way back.
                    builder.addPart("latitude", new StringBody(String.valueOf((int) (x.fromLatitude * 1E6)), ContentType.TEXT_PLAIN));
                    builder.addPart("longitude", new StringBody(String.valueOf((int) (x.fromLongitude * 1E6)), ContentType.TEXT_PLAIN));
                    builder.addPart("radius", new StringBody(String.valueOf(x.radius), ContentType.TEXT_PLAIN));
                    builder.addPart("tipe_driver", new StringBody(String.valueOf(x.driverType), ContentType.TEXT_PLAIN));
                    builder.addPart("tipe_detail", new StringBody(String.valueOf(x.detailType), ContentType.TEXT_PLAIN));
                    builder.addPart("driver_rec", new StringBody(x.driverListText, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(x.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    // A blocking network call through the screen's image loader. Its reply is
                    // parsed straight as JSON, so a non-JSON reply throws and lands in the catch
                    // that nulls drivers.
                    String Resultres = x.imageLoader.postEntity(entity, "?cmd=p6746tigyurf675yui");
                    JSONObject jRes = new JSONObject(Resultres);
                    // Without a data_driver key, drivers keeps whatever an earlier run left in it,
                    // and the UI is still notified below.
                    if (jRes.has("data_driver")) {
                        JSONArray jArray = jRes.getJSONArray("data_driver");
                        if (jArray.length() != 0) {
                            // The array is sized to the response. If an entry fails to parse, the
                            // exception ends the loop and the catch below clears drivers.
                            x.drivers = new ChooseDriver.DriverInfo[jArray.length()];
                            for (int i = 0; i < jArray.length(); i++) {
                                String driverId = jArray.getJSONObject(i).getString("id_driver");
                                String driverName = jArray.getJSONObject(i).getString("nama");
                                String driverJeken =
                                        jArray.getJSONObject(i).getString("jeken") + " (" + jArray.getJSONObject(i).getString("nopol") + ")";
                                String driverScore = jArray.getJSONObject(i).getString("score");
                                double lat = Double.parseDouble(jArray.getJSONObject(i).getString("latitude")) / 1E6;
                                double lng = Double.parseDouble(jArray.getJSONObject(i).getString("longitude")) / 1E6;
                                // The local database is opened and closed once per driver to read
                                // its subscribed flag (sub), which is stored in the DriverInfo.
                                x.database.openDatabase();
                                int sub = x.database.existsRecord(driverId);
                                x.database.close();
                                String dist = "";
                                String distDbl = "";
                                int distint = 0;
                                // Distance is computed only when the start point is known. If
                                // either start coordinate is zero, dist and distDbl stay empty and
                                // distint stays 0, so the radius check below passes.
                                if (x.fromLatitude != 0 && x.fromLongitude != 0) {
                                    Location locA = new Location("gps");
                                    Location locB = new Location("gps");
                                    locA.setLatitude(x.fromLatitude);
                                    locA.setLongitude(x.fromLongitude);
                                    locB.setLatitude(lat);
                                    locB.setLongitude(lng);
                                    // distanceTo returns metres, so dividing by 1000 gives km. For
                                    // example, 2345 m becomes 2.345, shown as "2.3 Km", padded to
                                    // "002.35" in distDbl, and truncated to 2 for the radius
                                    // check.
                                    float dis = locA.distanceTo(locB) / 1000;
                                    distint = (int) dis;
                                    DecimalFormat df = new DecimalFormat("###.#");
                                    dist = df.format(dis) + " Km";
                                    distDbl = new DecimalFormat("000.00").format(dis);
                                }
                                // Drivers beyond the radius are still kept, but with an empty
                                // label, and only distDbl carries their distance. With radius 5
                                // and 7.8 km, distint is 7, so the label is dropped.
                                if (distint <= x.radius) {
                                    x.drivers[i] = new ChooseDriver.DriverInfo(driverId, driverName, driverJeken, driverScore, dist, distDbl, sub);
                                } else {
                                    x.drivers[i] = new ChooseDriver.DriverInfo(driverId, driverName, driverJeken, driverScore, "", distDbl, sub);
                                }
                            }
                        } else {
                            x.drivers = null;
                        }
                    }
                } catch (Exception ex) {
                    x.drivers = null;
                }
                // Posted after success, an empty result and failure alike, so the screen must cope
                // with a null drivers array.
                x.runOnUiThread(new ChooseDriverRunnable(x, 0));
                break;
            }
            default: {
                final ChooseDriver x = this.driver;

                try {
                    // Cancellation is rechecked for each driver; once it is set, the remaining
                    // drivers get a null photo without any download.
                    for (ChooseDriver.DriverInfo driver : x.drivers) {
                        if (!x.cancelled) {
                            String urImg = "?cmd=opefh65thw875yhitu&id_user=" + x.userId + "&token=" + x.userToken + "&id_driver=" + driver.driverId;
                            driver.photo = x.imageLoader.loadImage(driver.driverId, 0, 1, urImg);
                            // The UI is refreshed after every photo rather than once at the end,
                            // so photos appear as they arrive.
                            x.runOnUiThread(new ChooseDriverRunnable(x, 1));
                        } else {
                            driver.photo = null;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            }
        }
    }
}
