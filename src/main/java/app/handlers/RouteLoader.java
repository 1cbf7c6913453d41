/*
 * Runs ServiceSend background work and hands each result to the UI thread. Mode 0 posts the user
 * id, token, type 3, the current position and the language as a multipart form. It passes the
 * reply, or an empty string on failure, to ServiceSendResponseHandler mode 2. Any other mode
 * parses pendingPromo as XML and builds a blue polyline from its route points. It passes that
 * polyline, or null, to ResponseTask 18.
 */
package app.handlers;

import android.graphics.Color;

import com.lordedor.indojek.ServiceSend;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.util.ResponseParser;
import app.tasks.ResponseTask;

public final class RouteLoader implements Runnable {
    public final int mode;
    public final ServiceSend service;

    public RouteLoader(ServiceSend service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ServiceSend instance = service;
                // Stays empty if building or posting fails, so the UI handler receives a non-null
                // string.
                String res = "";
                try {
                    MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    multipartEntity.addPart("id_user", new StringBody(instance.userId, ContentType.TEXT_PLAIN));
                    multipartEntity.addPart("token", new StringBody(instance.userToken, ContentType.TEXT_PLAIN));
                    multipartEntity.addPart("tipe", new StringBody("3", ContentType.TEXT_PLAIN));
                    // Coordinates are sent as integer millionths of a degree; for example a
                    // latitude of -6.2 becomes -6200000, and the int cast truncates any further
                    // digits toward zero.
                    multipartEntity.addPart("latitude", new StringBody(String.valueOf((int) (instance.currentLat * 1E6)), ContentType.TEXT_PLAIN));
                    multipartEntity.addPart("longitude", new StringBody(String.valueOf((int) (instance.currentLng * 1E6)), ContentType.TEXT_PLAIN));
                    multipartEntity.addPart("lang", new StringBody(instance.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = multipartEntity.build();
                    res = instance.session.postEntity(entity, "?cmd=nvbtf7655thw87rt57");
                } catch (Exception ex) {
                }

                instance.runOnUiThread(new ServiceSendResponseHandler(instance, res, 2));
            }
            break;

            default: {
                ServiceSend instance = service;
                Document xml;
                // Left null when pendingPromo is empty or cannot be parsed, or when it yields no
                // points, and the UI task receives that null.
                PolylineOptions polyline = null;
                try {
                    // An empty string skips XML parsing altogether.
                    if (!instance.pendingPromo.equals("")) {
                        xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(instance.pendingPromo)));
                        ArrayList points = ResponseParser.readRoutePoints(xml);
                        int len = points.size();
                        if (len > 0) {
                            polyline = new PolylineOptions();
                            polyline.width(6f);
                            polyline.color(Color.parseColor("#178FFC"));
                            for (int x=0; x<points.size(); x++)
                                polyline.add((LatLng) points.get(x));
                        }
                    }
                } catch (Exception ex) {
                }

                // Posted in every case, including after a parse failure, so the UI side always
                // gets a polyline or null.
                instance.runOnUiThread(new ResponseTask(18, instance, polyline));
            }
            break;
        }
    }
}
