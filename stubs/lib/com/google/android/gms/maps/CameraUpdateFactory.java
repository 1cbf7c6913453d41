// Stand-in for Google Maps' CameraUpdateFactory: builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works before any map exists, unlike the real factory, which throws until Maps is initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    /** Centres on the bounds, at the largest zoom (2 to 21) that fits them in width x height less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / Math.PI;
        double lngFraction = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360.0) % 360.0 / 360.0;
        double zoom = Math.min(log2(Math.max(1, height - 2 * padding) / 256.0 / latFraction),
                log2(Math.max(1, width - 2 * padding) / 256.0 / lngFraction));
        return new CameraUpdate(bounds.getCenter(), (float) Math.max(2.0, Math.min(21.0, zoom)));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
