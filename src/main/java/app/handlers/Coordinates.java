/*
 * Holds a latitude and longitude as two strings; the no-argument constructor leaves both null.
 */
package app.handlers;

public final class Coordinates {

    public String latitude;
    public String longitude;

    public Coordinates() {
    }

    public Coordinates(String lat, String lng) {
        latitude = lat;
        longitude = lng;
    }
}
