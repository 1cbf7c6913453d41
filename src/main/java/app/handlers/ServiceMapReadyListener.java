package app.handlers;

import android.content.pm.PackageManager;

import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceRide;
import com.google.android.gms.maps.model.LatLng;

import camera.CameraUpdates;
import compat.Permissions;
import maps.MapController;
import maps.MapReadyCallback;

/**
 * Flag 0 sets up the ServiceRide driverMap, 1 its routeMap, and any other flag the ServiceCar
 * driverMap.
 */
public final class ServiceMapReadyListener implements MapReadyCallback {

    public final int action;
    public final androidx.appcompat.app.c activity;

    public ServiceMapReadyListener(androidx.appcompat.app.c context, int flag) {
        this.action = flag;
        this.activity = context;
    }

    @Override
    public final void onMapReady(MapController map) {
        switch (action) {
            case 0: {
                final ServiceRide activity = (ServiceRide) this.activity;
                final int ZERO_VALUE = ServiceRide.ZERO_VALUE;

                try {
                    // The map is stored first, so the activity keeps the reference even if a later
                    // setup step throws into the empty catch.
                    activity.driverMap = map;
                    activity.driverMap.initialize();
                    activity.driverMap.getUiSettings().applyGestureSettings();
                    activity.driverMap.getUiSettings().applyControlSettings();

                    // A zero latitude or longitude is taken as no fix yet; the map is then neither
                    // cleared nor moved.
                    if ((activity.currentLat != 0) && (activity.currentLng != 0)) {
                        activity.driverMap.clear();
                        LatLng latLng = new LatLng(activity.currentLat, activity.currentLng);
                        // Zoom 12 centres on the current position at roughly city scale.
                        activity.driverMap.moveCamera(CameraUpdates.newLatLngZoom(latLng, 12));
                    }

                    // The my-location layer is enabled only when fine location is granted; without
                    // it the map still works, just without that layer.
                    if (Permissions.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        activity.driverMap.enableMyLocation();
                    }
                } catch (Exception ignored) {
                }
                return;
            }

            case 1: {
                final ServiceRide activity = (ServiceRide) this.activity;
                final int ZERO_VALUE = ServiceRide.ZERO_VALUE;

                try {
                    activity.routeMap = map;
                    activity.routeMap.initialize();
                    activity.routeMap.getUiSettings().applyGestureSettings();
                    activity.routeMap.getUiSettings().applyControlSettings();

                    // The route map never enables my-location, even with permission granted.
                    if ((activity.currentLat != 0) && (activity.currentLng != 0)) {
                        activity.routeMap.clear();
                        LatLng latLng = new LatLng(activity.currentLat, activity.currentLng);
                        activity.routeMap.moveCamera(CameraUpdates.newLatLngZoom(latLng, 12));
                    }
                } catch (Exception ignored) {
                }
                return;
            }

            default: {
                final ServiceCar activity = (ServiceCar) this.activity;
                final int ZERO = ServiceCar.ZERO;

                try {
                    activity.driverMap = map;
                    activity.driverMap.initialize();
                    activity.driverMap.getUiSettings().applyGestureSettings();
                    activity.driverMap.getUiSettings().applyControlSettings();

                    // Same setup as flag 0, using ServiceCar's curLat and curLng.
                    if ((activity.curLat != 0) && (activity.curLng != 0)) {
                        activity.driverMap.clear();
                        LatLng latLng = new LatLng(activity.curLat, activity.curLng);
                        activity.driverMap.moveCamera(CameraUpdates.newLatLngZoom(latLng, 12));
                    }

                    if (Permissions.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        activity.driverMap.enableMyLocation();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
