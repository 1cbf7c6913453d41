/*
 * Turns a route reply into either a rounded distance or a list of map points. readXmlResult and
 * readJsonResult add up the leg distances and turn any parse failure into -1. readRoutePoints
 * walks every step and uses child, location and decode to append points in travel order. No state
 * is kept between calls.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads the route reply of ?cmd=rdbft67i4yutr7yitg (mode "xml", then "json" on retry):
 * XML:  <DirectionsResponse><status>OK</status><route>
 *         <leg> (one per stop)
 *           <step><start_location><lat>-8.65</lat><lng>115.21</lng></start_location>
 *             <polyline><points>ENCODED</points></polyline>
 *             <end_location><lat>..</lat><lng>..</lng></end_location></step> ...
 *           <distance><value>METERS</value></distance>
 *         </leg> ...
 *       </route></DirectionsResponse>
 * JSON: {"status":"OK","routes":[{"legs":[{"distance":{"value":METERS}}, ...]}]}
 * The distance is the sum of the legs in whole km, rounded up; -1 when it cannot be read.
 * ENCODED is the encoded polyline algorithm format; the element may be left out.
 */
public final class ResponseParser {

    /** The named fields of a reply as ints, read in full before any is returned. */
    public static int[] readInts(JSONObject json, String... keys) throws Exception {
        // A missing key or text that is not a number throws from getString or parseInt and ends
        // the call.
        int[] values = new int[keys.length];
        for (int i = 0; i < keys.length; i++) values[i] = Integer.parseInt(json.getString(keys[i]));
        return values;
    }

    public static int readXmlResult(Document doc) {
        try {
            NodeList legs = doc.getElementsByTagName("leg");
            // A reply with no leg at all counts as unreadable; on the JSON path an empty legs
            // array sums to 0 instead.
            if (legs.getLength() == 0) return -1;
            long meters = 0;
            for (int i = 0; i < legs.getLength(); i++) {
                Element distance = child((Element) legs.item(i), "distance");
                // child returns null for a leg without distance or value, so the
                // NullPointerException that follows lands in the catch and gives -1.
                meters += Long.parseLong(child(distance, "value").getTextContent().trim());
            }
            // Adding 999 rounds up: 1001 m gives (1001+999)/1000 = 2, 1000 m gives 1, and 0 m
            // gives 0.
            return (int) ((meters + 999) / 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int readJsonResult(String json) {
        try {
            // Only the first route is read; no routes, a missing key or malformed text throws, and
            // the catch returns -1.
            JSONArray legs = new JSONObject(json).getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
            long meters = 0;
            for (int i = 0; i < legs.length(); i++) {
                meters += legs.getJSONObject(i).getJSONObject("distance").getLong("value");
            }
            return (int) ((meters + 999) / 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    public static ArrayList<LatLng> readRoutePoints(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            // Each step adds its start, then its decoded polyline points if a polyline is present,
            // then its end. This method has no catch, so a location without a lat or lng child
            // throws to the caller.
            points.add(location(child(step, "start_location")));
            Element polyline = child(step, "polyline");
            if (polyline != null) decode(child(polyline, "points").getTextContent().trim(), points);
            points.add(location(child(step, "end_location")));
        }
        return points;
    }

    /**
     * Searches direct children only, never deeper descendants, and returns the first element with
     * that tag name, or null.
     */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    private static LatLng location(Element e) {
        return new LatLng(Double.parseDouble(child(e, "lat").getTextContent().trim()),
                Double.parseDouble(child(e, "lng").getTextContent().trim()));
    }

    private static void decode(String encoded, ArrayList<LatLng> points) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each char carries 5 bits once 63 is subtracted; bit 0x20 set means another
                    // chunk follows, and chunks fill the value from the low bits up.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value: result 1 (the char '@', 64-63) gives ~0 =
                // -1, while result 2 gives 1.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Each value is a delta from the previous point, so lat and lng build up across the
            // whole string and are then scaled back to degrees by 1E5.
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
    }
}
