/*
 * Runs one background job for a ServiceRide screen, picked by the step given to the constructor,
 * and each branch ends by posting its result to the UI thread. Step 0 sends the current location,
 * step 1 reverse-geocodes the start point with a backend fallback and tidies the address text,
 * step 2 submits the full trip with addresses, notes, coordinates, distance, price and payment
 * option, and step 3 asks for the price with the promo code. Any other step parses ride.routeReply
 * as XML into a route polyline. Most coordinates are sent as integers in millionths of a degree,
 * while the geocode fallback sends raw doubles. Exceptions are caught inside each step, so the UI
 * task receives an empty or partial message instead of an error.
 */
package app.handlers;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import com.lordedor.indojek.ServiceRide;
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
public final class RideBackgroundTask implements Runnable {
    /**
     * Selects the branch in run: 0 current location, 1 address, 2 trip submission, 3 price, and
     * any other value builds the route polyline.
     */
    public final int step;
    /**
     * Supplies credentials, coordinates, the trip details and the HTTP helper, and posts the UI
     * callbacks.
     */
    public final ServiceRide ride;

    public RideBackgroundTask(final ServiceRide serviceRide, final int step) {
        this.step = step;
        ride = serviceRide;
    }

    @Override
    public void run() {
        // Starts empty so that a failed request still passes "" to the UI task.
        String message = "";
        switch (step) {
            case 0:
                try {
                    final MultipartEntityBuilder create = MultipartEntityBuilder.create();
                    final HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    final MultipartEntityBuilder setMode = create.setMode(mode);
                    final ContentType text_PLAIN = ContentType.TEXT_PLAIN;
                    setMode.addPart("id_user", new StringBody(ride.userId, text_PLAIN));
                    setMode.addPart("token", new StringBody(ride.userToken, text_PLAIN));
                    setMode.addPart("tipe_layanan", new StringBody("1", text_PLAIN));
                    // Scaled by 1E6 and cast to int, which truncates toward zero: -6.2000005
                    // becomes -6200000; values up to ±180 fit in an int because 180,000,000 is
                    // below 2^31.
                    setMode.addPart("latitude", new StringBody(String.valueOf((int) (ride.current_lat * 1E6)), text_PLAIN));
                    setMode.addPart("longitude", new StringBody(String.valueOf((int) (ride.current_lng * 1E6)), text_PLAIN));
                    setMode.addPart("lang", new StringBody(ride.kodeBahasa, text_PLAIN));
                    final HttpEntity build = setMode.build();
                    message = ride.prefsHelper.postEntity(build, "?cmd=hd4rgh6875tyirg");
                } catch (Exception ex) {
                }
                // Posted even when the request throws, with code 1 and an empty message.
                ride.runOnUiThread(new ServiceRideResponse(ride, message, 1));
                return;
            case 1:
                try {
                    final Geocoder geocoder = new Geocoder(ride, Locale.getDefault());
                    // Asks for up to two results so that a second candidate exists when the first
                    // is rejected below.
                    final List<Address> fromLocation = geocoder.getFromLocation(ride.from_lat, ride.from_lng, 2);
                    if (fromLocation != null && fromLocation.size() > 0) {
                        String addressLine = fromLocation.get(0).getAddressLine(0);
                        // A plus code or an upper-case start makes the second result preferable
                        try {
                            boolean b = false;
                            // Digits and punctuation equal their upper case, so "1234 Main St"
                            // counts as an upper-case start just as "ABCD street" does.
                            if (addressLine.length() > 4 && addressLine.substring(0, 4).equals(addressLine.substring(0, 4).toUpperCase())) {
                                b = true;
                            }
                            if (addressLine.contains("+") || b) {
                                // get(1) throws when only one result came back; the inner catch
                                // then keeps the first line.
                                final String secondLine = fromLocation.get(1).getAddressLine(0);
                                // The second line replaces the first only if it has no '+' and is
                                // longer than 5 characters.
                                if (!secondLine.contains("+") && secondLine.length() > 5) {
                                    addressLine = fromLocation.get(1).getAddressLine(0);
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // message is set only after the choice is made; if the geocoder throws
                        // earlier, it stays "" and the backend lookup runs.
                        message = addressLine;
                    }
                } catch (Exception ex2) {
                }
                try {
                    // The backend lookup is used only when the geocoder produced nothing.
                    if (message.equals("")) {
                        final MultipartEntityBuilder setMode2 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        final ContentType text_PLAIN2 = ContentType.TEXT_PLAIN;
                        setMode2.addPart("id_user",new StringBody(ride.userId, text_PLAIN2));
                        setMode2.addPart("token",new StringBody(ride.userToken, text_PLAIN2));
                        // Unlike the other requests, these coordinates are sent as unscaled
                        // doubles.
                        setMode2.addPart("latitude",new StringBody(String.valueOf(ride.from_lat), text_PLAIN2));
                        setMode2.addPart("longitude",new StringBody(String.valueOf(ride.from_lng), text_PLAIN2));
                        final HttpEntity build2 = setMode2.build();
                        message = ride.prefsHelper.postEntity(build2, "?cmd=sc76t4rg768yiurgiu");
                        // Expects an object with a "results" array of entries carrying
                        // "formatted_address"; any parse failure falls to the outer catch and
                        // clears message.
                        final JSONArray jsonArray = new JSONObject(message).getJSONArray("results");
                        String string = jsonArray.getJSONObject(0).getString("formatted_address");
                        try {
                            boolean b2 = false;
                            if (string.length() > 4 && string.substring(0, 4).equals(string.substring(0, 4).toUpperCase())) {
                                b2 = true;
                            }
                            if (string.contains("+") || b2) {
                                // getJSONObject(1) throws when the array has one entry; the catch
                                // keeps the first address.
                                final JSONObject jsonObject = jsonArray.getJSONObject(1);
                                if (jsonObject != null) {
                                    final String string2 = jsonObject.getString("formatted_address");
                                    if (!string2.contains("+") && string2.length() > 5) {
                                        string = jsonObject.getString("formatted_address");
                                    }
                                }
                            }
                        } catch (Exception ex4) {
                        }
                        message = string;
                    }
                } catch (Exception ex3) {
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
                ride.runOnUiThread(new ServiceRideResponse(ride, message, 0));
                return;
            case 2:
                try {
                    final MultipartEntityBuilder setMode3 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    final ContentType text_PLAIN3 = ContentType.TEXT_PLAIN;
                    setMode3.addPart("id_user", new StringBody(ride.userId, text_PLAIN3));
                    setMode3.addPart("token",new StringBody(ride.userToken, text_PLAIN3));
                    setMode3.addPart("tipe",new StringBody("1", text_PLAIN3));
                    // id_merchant and detail are always sent as empty strings from this step.
                    setMode3.addPart("id_merchant",new StringBody("", text_PLAIN3));
                    setMode3.addPart("from_address",new StringBody(ride.alamatDari, text_PLAIN3));
                    setMode3.addPart("from_note",new StringBody(ride.namaDari, text_PLAIN3));
                    // All three coordinate pairs, and the current location below, use the same 1E6
                    // int scaling as step 0.
                    setMode3.addPart("from_latitude",new StringBody(String.valueOf((int) (ride.from_lat * 1E6)), text_PLAIN3));
                    setMode3.addPart("from_longitude",new StringBody(String.valueOf((int) (ride.from_lng * 1E6)), text_PLAIN3));
                    setMode3.addPart("to_address",new StringBody(ride.alamatTo, text_PLAIN3));
                    setMode3.addPart("to_note",new StringBody(ride.namaTo, text_PLAIN3));
                    setMode3.addPart("to_latitude",new StringBody(String.valueOf((int) (ride.to_lat * 1E6)), text_PLAIN3));
                    setMode3.addPart("to_longitude",new StringBody(String.valueOf((int) (ride.to_lng * 1E6)), text_PLAIN3));
                    setMode3.addPart("to_address2",new StringBody(ride.tempFrom, text_PLAIN3));
                    setMode3.addPart("to_note2",new StringBody(ride.tempTo, text_PLAIN3));
                    setMode3.addPart("to_latitude2",new StringBody(String.valueOf((int) (ride.stop_lat * 1E6)), text_PLAIN3));
                    setMode3.addPart("to_longitude2",new StringBody(String.valueOf((int) (ride.stop_lng * 1E6)), text_PLAIN3));
                    // distance and tarifDasar are sent as String.valueOf of the ride fields as
                    // they stand when the task runs.
                    setMode3.addPart("distance",new StringBody(String.valueOf(ride.distance), text_PLAIN3));
                    setMode3.addPart("price",new StringBody(String.valueOf(ride.tarifDasar), text_PLAIN3));
                    setMode3.addPart("detail",new StringBody("", text_PLAIN3));
                    setMode3.addPart("note",new StringBody(ride.note, text_PLAIN3));
                    setMode3.addPart("req_driver",new StringBody(ride.optionDriver, text_PLAIN3));
                    setMode3.addPart("id_kupon_promo",new StringBody(ride.promoCode, text_PLAIN3));
                    // BayarOption is sent through String.valueOf.
                    setMode3.addPart("mode_wallet",new StringBody(String.valueOf(ride.BayarOption), text_PLAIN3));
                    setMode3.addPart("current_latitude",new StringBody(String.valueOf((int) (ride.current_lat * 1E6)), text_PLAIN3));
                    setMode3.addPart("current_longitude",new StringBody(String.valueOf((int) (ride.current_lng * 1E6)), text_PLAIN3));
                    setMode3.addPart("lang",new StringBody(ride.kodeBahasa, text_PLAIN3));
                    final HttpEntity build3 = setMode3.build();
                    message = ride.prefsHelper.postEntity(build3, "?cmd=endhu6785th8ugihey");
                } catch (Exception ex6) {
                }
                // Uses ServiceRideResponseTask with code 1, a different task class from the other
                // steps.
                ride.runOnUiThread(new ServiceRideResponseTask(ride, message, 1));
                return;
            case 3:
                try {
                    // Sends the same price fields as the car price request, with tipe "1" instead
                    // of "2".
                    final MultipartEntityBuilder setMode4 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    final ContentType text_PLAIN4 = ContentType.TEXT_PLAIN;
                    setMode4.addPart("id_user",new StringBody(ride.userId, text_PLAIN4));
                    setMode4.addPart("token",new StringBody(ride.userToken, text_PLAIN4));
                    setMode4.addPart("tipe",new StringBody("1", text_PLAIN4));
                    setMode4.addPart("biaya",new StringBody(String.valueOf(ride.tarifDasar), text_PLAIN4));
                    setMode4.addPart("id_kupon_promo",new StringBody(String.valueOf(ride.promoCode), text_PLAIN4));
                    setMode4.addPart("lang",new StringBody(ride.kodeBahasa, text_PLAIN4));
                    final HttpEntity build4 = setMode4.build();
                    message = ride.prefsHelper.postEntity(build4, "?cmd=dbdcut875tih8rgogu");
                } catch (Exception ex7) {
                }
                // Code 2 carries the price reply, or "" when the request failed.
                ride.runOnUiThread(new ServiceRideResponse(ride, message, 2));
                return;
            default:
                // Stays null when there is no stored reply, no points or a parse error, and is
                // passed to the UI as null.
                PolylineOptions polylineOptions = null;
                try {
                    // An empty routeReply skips parsing.
                    if (!ride.routeReply.equals("")) {
                        final Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(ride.routeReply)));
                        // The list is raw, so each element is cast to LatLng when added below.
                        final ArrayList polyPoints = ResponseParser.readRoutePoints(parse);
                        if (polyPoints.size() > 0) {
                            polylineOptions = new PolylineOptions();
                            // Drawn 6 pixels wide in the colour #178FFC.
                            polylineOptions.width(6.0f);
                            polylineOptions.color(Color.parseColor("#178FFC"));
                            for (int i = 0; i < polyPoints.size(); ++i) {
                                polylineOptions.add((LatLng) polyPoints.get(i));
                            }
                        }
                    }
                } catch (Exception ex8) {}
                // Result id 17 with the options, which may be null.
                ride.runOnUiThread(new ResponseTask(17, ride, polylineOptions));
        }
    }
}
