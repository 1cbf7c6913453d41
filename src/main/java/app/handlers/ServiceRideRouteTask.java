/*
 * Performs ServiceRide's network calls on a worker thread and posts each result back to the UI
 * thread as a ServiceRideResponseTask. Kind 0 resets distance and routeReply, asks for the route
 * as XML and reads the distance from it. If that gives -1 or 0, it asks again for JSON and
 * forwards the message with code 2. Any other kind posts the user's position for nearby drivers
 * and forwards the reply with code 0. Both paths post even after a failure, carrying whatever
 * message was last set.
 */
package app.handlers;

import com.lordedor.indojek.ServiceRide;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import app.util.ResponseParser;

/**
 * Network requests for ServiceRide, run off the main thread. Kind 0 loads the route (distance in
 * distance, the XML in routeReply) and kind 1 the nearby drivers.
 */
public final class ServiceRideRouteTask implements Runnable {
    public final ServiceRide ride;
    public final int kind;

    public ServiceRideRouteTask(ServiceRide ride, int kind) {
        this.kind = kind;
        this.ride = ride;
    }

    @Override
    public final void run() {
        String message = "";
        switch (kind) {
            case 0:
                // These resets come first, so a failed request or a "NODRV" reply leaves distance
                // at -1 and routeReply empty for the UI task.
                ride.distance = -1;
                ride.routeReply = "";
                try {
                    message = ride.prefsHelper.postEntity(routeForm("xml").build(), "?cmd=rdbft67i4yutr7yitg");
                    // A "NODRV" reply skips parsing, and the message still reaches the UI task
                    // unchanged.
                    if (!message.equals("NODRV")) {
                        ride.routeReply = message;
                        ride.distance = ResponseParser.readXmlResult(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(message))));
                        // For example, if the XML yields 0 the JSON request follows, and a JSON
                        // result of 0 is then raised to 1.
                        if (ride.distance == -1 || ride.distance == 0) {
                            // message is replaced by the JSON reply while routeReply keeps the XML
                            // one, so the UI task receives the JSON text in this case.
                            message = ride.prefsHelper.postEntity(routeForm("json").build(), "?cmd=rdbft67i4yutr7yitg");
                            ride.distance = ResponseParser.readJsonResult(message);
                            if (ride.distance == 0) {
                                ride.distance = 1;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                ride.runOnUiThread(new ServiceRideResponseTask(ride, message, 2));
                break;
            default:
                try {
                    MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entBuilder.addPart("id_user", new StringBody(ride.userId, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("token", new StringBody(ride.userToken, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("tipe", new StringBody("1", ContentType.TEXT_PLAIN));
                    // Coordinates go as integer microdegrees, truncated toward zero. A latitude of
                    // -6.2000001 becomes -6200000.
                    entBuilder.addPart("latitude", new StringBody(String.valueOf((int) (ride.current_lat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("longitude", new StringBody(String.valueOf((int) (ride.current_lng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("lang", new StringBody(ride.kodeBahasa, ContentType.TEXT_PLAIN));
                    message = ride.prefsHelper.postEntity(entBuilder.build(), "?cmd=nvbtf7655thw87rt57");
                } catch (Exception ignored) {
                }
                ride.runOnUiThread(new ServiceRideResponseTask(ride, message, 0));
                break;
        }
    }

    /**
     * Builds the shared form for both route requests. Only mode differs, so the XML and JSON
     * attempts ask about the same points. Coordinates go as plain decimal text, unlike the
     * microdegree integers of the driver query, and the stop point goes as to_latitude2 and
     * to_longitude2.
     */
    private MultipartEntityBuilder routeForm(String mode) {
        MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entBuilder.addPart("id_user", new StringBody(ride.userId, ContentType.TEXT_PLAIN));
        entBuilder.addPart("token", new StringBody(ride.userToken, ContentType.TEXT_PLAIN));
        entBuilder.addPart("tipe_layanan", new StringBody("1", ContentType.TEXT_PLAIN));
        entBuilder.addPart("mode", new StringBody(mode, ContentType.TEXT_PLAIN));
        entBuilder.addPart("from_latitude", new StringBody(String.valueOf(ride.from_lat), ContentType.TEXT_PLAIN));
        entBuilder.addPart("from_longitude", new StringBody(String.valueOf(ride.from_lng), ContentType.TEXT_PLAIN));
        entBuilder.addPart("to_latitude", new StringBody(String.valueOf(ride.to_lat), ContentType.TEXT_PLAIN));
        entBuilder.addPart("to_longitude", new StringBody(String.valueOf(ride.to_lng), ContentType.TEXT_PLAIN));
        entBuilder.addPart("to_latitude2", new StringBody(String.valueOf(ride.stop_lat), ContentType.TEXT_PLAIN));
        entBuilder.addPart("to_longitude2", new StringBody(String.valueOf(ride.stop_lng), ContentType.TEXT_PLAIN));
        return entBuilder;
    }
}
