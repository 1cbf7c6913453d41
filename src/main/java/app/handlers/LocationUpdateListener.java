/*
 * Location listener for ChooseLocation that copies each reported fix into the activity's latitude
 * and longitude. It then moves the map camera there unless cameraLocked is set, and unregisters
 * the activity's stored listener.
 */
package app.handlers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lordedor.indojek.ChooseLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class LocationUpdateListener implements LocationListener {

    public final ChooseLocation mainActivity;

    public LocationUpdateListener(ChooseLocation activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            mainActivity.latitude = location.getLatitude();
            mainActivity.longitude = location.getLongitude();
            // With no listener stored in the activity, only the coordinates change: there is no
            // camera move and no unregistering.
            if (mainActivity.locationListener != null) {
                if (mainActivity.map != null && !mainActivity.cameraLocked) {
                    // Zooms to level 16 over a 1000 ms animation, with no completion callback.
                    mainActivity.map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    mainActivity.latitude,
                                    mainActivity.longitude), 16), 1000, null);
                }
                // One fix is enough; stop listening afterwards.
                mainActivity.locationManager.removeUpdates(mainActivity.locationListener);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Provider and status changes are ignored.
     */
    @Override public final void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override public final void onProviderEnabled(String provider) {}
    @Override public final void onProviderDisabled(String provider) {}
}
