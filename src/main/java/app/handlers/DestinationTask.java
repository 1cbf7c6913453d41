/*
 * Runs the destination screen's background work, chosen by mode. Modes 0 to 2 post multipart forms
 * built from ChooseDestination fields and pass the raw reply to a callback. The default mode turns
 * route XML held in driverNote into a map polyline. Each branch reads screen state, so those
 * fields must be set before the task is started on a worker thread. Failures are swallowed, yet
 * the callback still runs through runOnUiThread: modes 0 to 2 then get an empty string and the
 * default mode gets a null polyline, so every callback must accept those values.
 */
package app.handlers;

import android.graphics.Color;

import com.lordedor.indojek.ChooseDestination;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.util.ResponseParser;

public final class DestinationTask implements Runnable {

    public final int mode;
    public final ChooseDestination destination;

    public DestinationTask(ChooseDestination destination, int mode) {
        this.mode = mode;
        this.destination = destination;
    }
    @Override
    public final void run() {
        // i1 is the loop counter for the polyline points in the default branch.
        int i1;
        switch (mode) {
            case 0:
                ChooseDestination chooseDestination = destination;
                // buff starts empty so that a failed request still hands "" to the callback.
                String buff = "";

                try {

                    // Coordinates are sent as whole microdegrees: degrees times 1E6, cut toward
                    // zero by the int cast. For example, -6.2000005 becomes -6200000.
                    HttpEntity httpEntity = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .addPart("id_user", new StringBody(chooseDestination.userId, ContentType.TEXT_PLAIN))
                            .addPart("token", new StringBody(chooseDestination.userToken, ContentType.TEXT_PLAIN))
                            .addPart("tipe_layanan", new StringBody(String.valueOf(chooseDestination.serviceType), ContentType.TEXT_PLAIN))
                            .addPart("latitude", new StringBody(String.valueOf((int) (chooseDestination.fromLatitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("longitude", new StringBody(String.valueOf((int) (chooseDestination.fromLongitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("lang", new StringBody(chooseDestination.languageId, ContentType.TEXT_PLAIN))
                            .build();

                    // postEntity blocks until the server replies, which is why this work runs off
                    // the main thread.
                    buff = chooseDestination.imageLoader.postEntity(httpEntity, "?cmd=hd4rgh6875tyirg");
                } catch (Exception e) {
                }

                // The mode 0 reply is handled by DestinationResponseTask with mode 0.
                chooseDestination.runOnUiThread(new DestinationResponseTask(chooseDestination, buff, 0));
                return;
            case 1:
                chooseDestination = this.destination;
                buff = "";

                try {

                    // The form field name, not the Java field name, decides what each value is
                    // sent as. For example, toAddress goes as from_note.
                    HttpEntity httpEntity = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .addPart("id_user", new StringBody(chooseDestination.userId, ContentType.TEXT_PLAIN))
                            .addPart("token", new StringBody(chooseDestination.userToken, ContentType.TEXT_PLAIN))
                            .addPart("tipe", new StringBody(String.valueOf(chooseDestination.serviceType), ContentType.TEXT_PLAIN))
                            .addPart("id_merchant", new StringBody(String.valueOf(chooseDestination.merchantId), ContentType.TEXT_PLAIN))
                            .addPart("from_address", new StringBody(chooseDestination.fromAddress, ContentType.TEXT_PLAIN))
                            .addPart("from_note", new StringBody(chooseDestination.toAddress, ContentType.TEXT_PLAIN))
                            .addPart("from_latitude", new StringBody(String.valueOf((int) (chooseDestination.fromLatitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("from_longitude", new StringBody(String.valueOf((int) (chooseDestination.fromLongitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("to_address", new StringBody(chooseDestination.toName, ContentType.TEXT_PLAIN))
                            .addPart("to_note", new StringBody(chooseDestination.toLabel, ContentType.TEXT_PLAIN))
                            .addPart("to_latitude", new StringBody(String.valueOf((int) (chooseDestination.toLatitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("to_longitude", new StringBody(String.valueOf((int) (chooseDestination.toLongitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("distance", new StringBody(String.valueOf(chooseDestination.distance), ContentType.TEXT_PLAIN))
                            .addPart("price", new StringBody(String.valueOf(chooseDestination.baseFare), ContentType.TEXT_PLAIN))
                            .addPart("detail", new StringBody(chooseDestination.detail, ContentType.TEXT_PLAIN))
                            .addPart("note", new StringBody(chooseDestination.toNote, ContentType.TEXT_PLAIN))
                            .addPart("req_driver", new StringBody(chooseDestination.toArea, ContentType.TEXT_PLAIN))
                            .addPart("id_kupon_promo", new StringBody(chooseDestination.promoCode, ContentType.TEXT_PLAIN))
                            .addPart("mode_wallet", new StringBody(String.valueOf(chooseDestination.paymentMode), ContentType.TEXT_PLAIN))
                            .addPart("current_latitude", new StringBody(String.valueOf((int) (chooseDestination.savedLatitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("current_longitude", new StringBody(String.valueOf((int) (chooseDestination.savedLongitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("lang", new StringBody(chooseDestination.languageId, ContentType.TEXT_PLAIN))
                            .build();

                    // The same pattern with a different command; its reply goes to
                    // DestinationResponseTask with mode 1.
                    buff = chooseDestination.imageLoader.postEntity(httpEntity, "?cmd=endhu6785th8ugihey");
                } catch (Exception e) {
                }

                chooseDestination.runOnUiThread(new DestinationResponseTask(chooseDestination, buff, 1));
                return;
            case 2:
                chooseDestination = this.destination;
                buff = "";

                try {

                    // Mode 2 sends only the fare, under "biaya", plus the promo code, service type
                    // and credentials. String.valueOf turns a null promoCode into the text "null".
                    HttpEntity httpEntity = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .addPart("id_user", new StringBody(chooseDestination.userId, ContentType.TEXT_PLAIN))
                            .addPart("token", new StringBody(chooseDestination.userToken, ContentType.TEXT_PLAIN))
                            .addPart("tipe", new StringBody(String.valueOf(chooseDestination.serviceType), ContentType.TEXT_PLAIN))
                            .addPart("biaya", new StringBody(String.valueOf(chooseDestination.baseFare), ContentType.TEXT_PLAIN))
                            .addPart("id_kupon_promo", new StringBody(String.valueOf(chooseDestination.promoCode), ContentType.TEXT_PLAIN))
                            .addPart("lang", new StringBody(chooseDestination.languageId, ContentType.TEXT_PLAIN))
                            .build();

                    buff = chooseDestination.imageLoader.postEntity(httpEntity, "?cmd=dbdcut875tih8rgogu");
                } catch (Exception e) {
                }

                // This reply goes to DestinationResponseTask2, not to DestinationResponseTask.
                chooseDestination.runOnUiThread(new DestinationResponseTask2(chooseDestination, buff, 0));
                return;
            default:
                chooseDestination = this.destination;
                PolylineOptions pp = null;

                try {

                    // An empty driverNote skips parsing and leaves pp null. A null driverNote
                    // throws here, and the outer catch leaves pp null in the same way.
                    if (!chooseDestination.driverNote.equals("")) {

                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        try {
                            // With this feature on, parse throws on any DOCTYPE, so no DTD or the
                            // entities it declares are processed. That failure lands in the outer
                            // catch, with pp still null.
                            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // parser does not support the feature; keep its defaults
                        }
                        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                        // driverNote holds the route as XML text, and it is parsed straight from
                        // memory.
                        Document document = documentBuilder.parse(new InputSource(new StringReader(chooseDestination.driverNote)));
                        ArrayList<LatLng> coordinates = ResponseParser.readRoutePoints(document);

                        // An empty point list also leaves pp null.
                        if (coordinates.size() > 0) {

                            pp = new PolylineOptions();
                            pp.width(6.0f);
                            pp.color(Color.parseColor("#178FFC"));

                            try {

                                i1 = 0;

                                // Points are added in list order. If an add throws partway
                                // through, pp keeps the points added so far and is still passed
                                // on.
                                while (true) {

                                    if (i1 >= coordinates.size()) {
                                        break;
                                    }
                                    pp.add(coordinates.get(i1));
                                    i1++;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }

                } catch (Exception e) {
                }

                // ResponseTask code 1 gets the polyline, which may be null.
                chooseDestination.runOnUiThread(new ResponseTask(1, chooseDestination, pp));
        }
    }
}
