/*
 * Runs one background job for a ServiceCar screen, picked by the step given to the constructor,
 * and always hands the result back to the UI thread through a response task. Step 1 posts the trip
 * coordinates first asking for XML and, when that yields no usable distance, again asking for
 * JSON; it stores the raw XML reply in car.lastQueryText and the distance in car.distance. Steps
 * other than 0, 1 and 2 later parse that stored XML into route points, so they depend on step 1
 * having run first. Step 0 reverse-geocodes the start point, with a backend lookup as fallback,
 * and tidies the address text, while step 2 posts the base price and promo code. Exceptions are
 * caught inside each step, so the UI task receives an empty or partial message instead of an
 * error.
 */
package app.handlers;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import com.lordedor.indojek.ServiceCar;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.tasks.ResponseTask;
import app.util.ResponseParser;

/**
 * Holds a fixed step and target screen, so running the same instance again repeats the same job.
 */
public final class CarBackgroundTask implements Runnable {
    /**
     * Selects the branch in run: 0 builds an address, 1 fetches a distance, 2 fetches a price, and
     * any other value builds the route polyline.
     */
    public final int step;
    /**
     * Supplies credentials, coordinates and the HTTP helper, receives distance and lastQueryText,
     * and posts the UI callbacks.
     */
    public final ServiceCar car;

    public CarBackgroundTask(final ServiceCar serviceCar, final int step) {
        this.step = step;
        car = serviceCar;
    }

    @Override
    public void run() {
        // Starts empty so that a failed request still passes "" to the UI task.
        String message = "";
        switch (step) {
            case 1:
                // Reset before the request, so any failure leaves distance at -1 and lastQueryText
                // empty, which the route step treats as no route.
                car.distance = -1;
                car.lastQueryText = "";
                try {
                    final MultipartEntityBuilder create = MultipartEntityBuilder.create();
                    final HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    final MultipartEntityBuilder setMode = create.setMode(mode);
                    final ContentType text_PLAIN = ContentType.TEXT_PLAIN;
                    // Coordinates are sent as plain String.valueOf doubles, and both destination
                    // pairs are always included.
                    setMode.addPart("id_user", new StringBody(car.userId, text_PLAIN));
                    setMode.addPart("token", new StringBody(car.userToken, text_PLAIN));
                    setMode.addPart("tipe_layanan", new StringBody("2", text_PLAIN));
                    setMode.addPart("mode", new StringBody("xml", text_PLAIN));
                    setMode.addPart("from_latitude", new StringBody(String.valueOf(car.fromLat), text_PLAIN));
                    setMode.addPart("from_longitude", new StringBody(String.valueOf(car.fromLng), text_PLAIN));
                    setMode.addPart("to_latitude", new StringBody(String.valueOf(car.toLat), text_PLAIN));
                    setMode.addPart("to_longitude", new StringBody(String.valueOf(car.toLng), text_PLAIN));
                    setMode.addPart("to_latitude2", new StringBody(String.valueOf(car.to2Lat), text_PLAIN));
                    setMode.addPart("to_longitude2", new StringBody(String.valueOf(car.to2Lng), text_PLAIN));
                    final HttpEntity build = setMode.build();
                    // A reply of exactly "NODRV" skips parsing, leaving distance -1 and
                    // lastQueryText empty.
                    message = car.appHelper.postEntity(build, "?cmd=rdbft67i4yutr7yitg");
                    if (!message.equals("NODRV")) {
                        // Stored before parsing, so the route step can still reuse the XML even if
                        // readXmlResult finds no distance.
                        car.lastQueryText = message;
                        final Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(message)));
                        car.distance = ResponseParser.readXmlResult(parse);
                        // Fall back to the JSON form when the XML answer has no usable value
                        if (car.distance == -1 || car.distance == 0) {
                            // Same fields as the XML request, except that mode is "json".
                            final MultipartEntityBuilder setMode2 = MultipartEntityBuilder.create().setMode(mode);
                            setMode2.addPart("id_user", new StringBody(car.userId, text_PLAIN));
                            setMode2.addPart("token", new StringBody(car.userToken, text_PLAIN));
                            setMode2.addPart("tipe_layanan", new StringBody("2", text_PLAIN));
                            setMode2.addPart("mode", new StringBody("json", text_PLAIN));
                            setMode2.addPart("from_latitude", new StringBody(String.valueOf(car.fromLat), text_PLAIN));
                            setMode2.addPart("from_longitude", new StringBody(String.valueOf(car.fromLng), text_PLAIN));
                            setMode2.addPart("to_latitude", new StringBody(String.valueOf(car.toLat), text_PLAIN));
                            setMode2.addPart("to_longitude", new StringBody(String.valueOf(car.toLng), text_PLAIN));
                            setMode2.addPart("to_latitude2", new StringBody(String.valueOf(car.to2Lat), text_PLAIN));
                            setMode2.addPart("to_longitude2", new StringBody(String.valueOf(car.to2Lng), text_PLAIN));
                            final HttpEntity build2 = setMode2.build();
                            message = car.appHelper.postEntity(build2, "?cmd=rdbft67i4yutr7yitg");
                            car.distance = ResponseParser.readJsonResult(message);
                            // A JSON result of 0 becomes 1, while -1 stays -1; for example, a
                            // parsed 0 reaches the UI as 1.
                            if (car.distance == 0) {
                                car.distance = 1;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                // Posted even after an exception, with code 2; message holds whichever reply came
                // last, which is the JSON one when the fallback ran.
                car.runOnUiThread(new ServiceCarResponseTask(car, message, 2));
                return;
            case 2:
                try {
                    // The price request does not use the distance computed in step 1.
                    final MultipartEntityBuilder setMode3 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    final ContentType text_PLAIN2 = ContentType.TEXT_PLAIN;
                    setMode3.addPart("id_user",new StringBody(car.userId, text_PLAIN2));
                    setMode3.addPart("token",new StringBody(car.userToken, text_PLAIN2));
                    setMode3.addPart("tipe",new StringBody("2", text_PLAIN2));
                    setMode3.addPart("biaya",new StringBody(String.valueOf(car.basePrice), text_PLAIN2));
                    setMode3.addPart("id_kupon_promo",new StringBody(String.valueOf(car.promoCode), text_PLAIN2));
                    setMode3.addPart("lang",new StringBody(car.languageId, text_PLAIN2));
                    final HttpEntity build3 = setMode3.build();
                    message = car.appHelper.postEntity(build3, "?cmd=dbdcut875tih8rgogu");
                } catch (Exception ex2) {
                }
                // Uses ServiceResponseTask with code 1, a different task class from the other
                // steps.
                car.runOnUiThread(new ServiceResponseTask(car, message, 1));
                return;
            case 0:
                try {
                    // Asks for up to two results so that a second candidate exists when the first
                    // is rejected below.
                    final Geocoder geocoder = new Geocoder(car, Locale.getDefault());
                    final List<Address> fromLocation = geocoder.getFromLocation(car.fromLat, car.fromLng, 2);
                    if (fromLocation != null && fromLocation.size() > 0) {
                        message = fromLocation.get(0).getAddressLine(0);
                        // A plus code or an upper-case start makes the second result preferable
                        try {
                            boolean b = false;
                            // Digits and punctuation equal their upper case, so "1234 Main St"
                            // counts as an upper-case start just as "ABCD street" does.
                            if (message.length() > 4 && message.substring(0, 4).equals(message.substring(0, 4).toUpperCase())) {
                                b = true;
                            }
                            if (message.contains("+") || b) {
                                // get(1) throws when only one result came back; the inner catch
                                // then keeps the first line.
                                final String secondLine = fromLocation.get(1).getAddressLine(0);
                                // The second line replaces the first only if it has no '+' and is
                                // longer than 5 characters.
                                if (!secondLine.contains("+") && secondLine.length() > 5) {
                                    message = fromLocation.get(1).getAddressLine(0);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        message = "";
                    }
                } catch (Exception ex3) {
                    // Any geocoder failure clears message so that the backend lookup below runs.
                    message = "";
                }
                try {
                    // The backend lookup is used only when the geocoder produced nothing.
                    if (message.equals("")) {
                        final MultipartEntityBuilder setMode4 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        final ContentType text_PLAIN3 = ContentType.TEXT_PLAIN;
                        setMode4.addPart("id_user",new StringBody(car.userId, text_PLAIN3));
                        setMode4.addPart("token",new StringBody(car.userToken, text_PLAIN3));
                        setMode4.addPart("latitude",new StringBody(String.valueOf(car.fromLat), text_PLAIN3));
                        setMode4.addPart("longitude",new StringBody(String.valueOf(car.fromLng), text_PLAIN3));
                        final HttpEntity build4 = setMode4.build();
                        message = car.appHelper.postEntity(build4, "?cmd=sc76t4rg768yiurgiu");
                        // Expects an object with a "results" array of entries carrying
                        // "formatted_address"; any parse failure falls to the outer catch and
                        // leaves "".
                        final JSONArray jsonArray = new JSONObject(message).getJSONArray("results");
                        message = jsonArray.getJSONObject(0).getString("formatted_address");
                        try {
                            boolean b2 = false;
                            if (message.length() > 4 && message.substring(0, 4).equals(message.substring(0, 4).toUpperCase())) {
                                b2 = true;
                            }
                            if (message.contains("+") || b2) {
                                // getJSONObject(1) throws when the array has one entry; the catch
                                // keeps the first address.
                                final JSONObject jsonObject = jsonArray.getJSONObject(1);
                                if (jsonObject != null) {
                                    final String string = jsonObject.getString("formatted_address");
                                    if (!string.contains("+") && string.length() > 5) {
                                        message = jsonObject.getString("formatted_address");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex4) {
                    message = "";
                }
                // Cleanup runs only on a non-empty address; an empty one is passed on unchanged.
                if (!message.equals("")) {
                    try {
                        boolean b = false;
                        if (message.length() > 4 && message.substring(0, 4).equals(message.substring(0, 4).toUpperCase())) {
                            b = true;
                        }
                        // Drops the first comma segment and keeps up to three more: "ABCD+12,
                        // Street, City, Province, Country" gives " Street,  City,  Province"; with
                        // fewer than 3 segments nothing changes.
                        if (message.contains("+") || b) {
                            final String[] split = message.split(",");
                            if (split.length >= 3) {
                                message = split[1] + ", " + split[2];
                            }
                            if (split.length >= 4) {
                                message = split[1] + ", " + split[2] + ", " + split[3];
                            }
                        }
                        // Then keeps at most the first three segments: "A, B, C, D" becomes "A,
                        // B,  C", and the doubled spaces are collapsed below.
                        final String[] split2 = message.split(",");
                        if (split2.length > 1) {
                            message = split2[0] + ", " + split2[1];
                        }
                        if (split2.length > 2) {
                            message = split2[0] + ", " + split2[1] + ", " + split2[2];
                        }
                        message = message.replace("Sub-District", "");
                        message = message.replace("Regency", "");
                        // Removes the literal text "null" wherever it appears, including inside
                        // longer words.
                        message = message.replace("null", "");
                        // Every character outside ASCII letters, digits, space, comma, period and
                        // hyphen becomes a space.
                        message = message.replaceAll("[^A-Za-z0-9 ,.-]", " ");
                        // Each pass turns a run of n spaces into ceil(n/2), so three passes reduce
                        // runs of up to 8 to one space: 8 → 4 → 2 → 1, but 9 → 5 → 3 → 2.
                        message = message.replace("  ", " ");
                        message = message.replace("  ", " ");
                        message = message.replace("  ", " ");
                        // Runs after the collapsing so that "City , Province" becomes "City,
                        // Province".
                        message = message.replace(" ,", ",");
                        message = message.trim();
                    } catch (Exception ex5) {
                    }
                }
                // Code 0 carries the address, which is "" when both lookups failed.
                car.runOnUiThread(new ServiceCarResponseTask(car, message, 0));
                return;
            default:
                // Stays null when there is no stored reply, no points or a parse error, and is
                // passed to the UI as null.
                PolylineOptions polylineOptions = null;
                try {
                    // An empty lastQueryText, left by a failed or not yet run step 1, skips
                    // parsing.
                    if (!car.lastQueryText.equals("")) {
                        final Document parse2 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(car.lastQueryText)));
                        final ArrayList<LatLng> points = ResponseParser.readRoutePoints(parse2);
                        if (points.size() > 0) {
                            polylineOptions = new PolylineOptions();
                            // Drawn 6 pixels wide in the colour #178FFC.
                            polylineOptions.width(6.0f);
                            polylineOptions.color(Color.parseColor("#178FFC"));
                            for (int i = 0; i < points.size(); ++i) {
                                polylineOptions.add((LatLng) points.get(i));
                            }
                        }
                    }
                } catch (Exception ex6) {
                }
                // Result id 15 with the options, which may be null.
                car.runOnUiThread(new ResponseTask(15, car, polylineOptions));
        }
    }
}
