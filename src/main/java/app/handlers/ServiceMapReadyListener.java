/*
 * Map-ready callback that stores the delivered GoogleMap in one of three fields chosen by the
 * flag: 0 fills ServiceRide.map1, 1 fills ServiceRide.map2, and any other value fills
 * ServiceCar.driverMap. Each branch sets the normal map type, turns off zoom controls and the map
 * toolbar, and centres the camera at zoom 12 on the current position when both coordinates are
 * non-zero. The map1 and driverMap branches also draw nearby markers and enable the my-location
 * layer when fine location permission is granted; map2 does neither.
 */
package app.handlers;

import android.content.pm.PackageManager;

import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceRide;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public final class ServiceMapReadyListener implements OnMapReadyCallback {

    public final int action;
    public final AppCompatActivity activity;

    public ServiceMapReadyListener(AppCompatActivity context, int flag) {
        this.action = flag;
        this.activity = context;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        switch (action) {
            case 0: {
                final ServiceRide activity = (ServiceRide) this.activity;

                // Everything runs in one try block, so an exception partway through leaves map1
                // set but skips the later steps, with no error reported.
                try {
                    activity.map1 = map;
                    activity.map1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    activity.map1.getUiSettings().setZoomControlsEnabled(false);
                    activity.map1.getUiSettings().setMapToolbarEnabled(false);

                    // A value of 0 in either coordinate counts as unknown, so clear() and the
                    // camera move are skipped; for example, latitude 0 with longitude 106.8 leaves
                    // the camera where it is.
                    if ((activity.current_lat != 0) && (activity.current_lng != 0)) {
                        activity.map1.clear();
                        LatLng latLng = new LatLng(activity.current_lat, activity.current_lng);
                        activity.map1.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    }
                    // Drivers near that arrived before the map are drawn now.
                    activity.drawDrivers();

                    // setMyLocationEnabled throws a SecurityException without location permission,
                    // so it is called only after this check; without permission the map still
                    // works, just without the location layer.
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        activity.map1.setMyLocationEnabled(true);
                    }
                } catch (Exception ignored) {
                }
                return;
            }

            case 1: {
                final ServiceRide activity = (ServiceRide) this.activity;

                try {
                    activity.map2 = map;
                    activity.map2.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    activity.map2.getUiSettings().setZoomControlsEnabled(false);
                    activity.map2.getUiSettings().setMapToolbarEnabled(false);

                    // map2 gets only the camera placement: no markers are drawn and the
                    // my-location layer is not enabled.
                    if ((activity.current_lat != 0) && (activity.current_lng != 0)) {
                        activity.map2.clear();
                        LatLng latLng = new LatLng(activity.current_lat, activity.current_lng);
                        activity.map2.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    }
                } catch (Exception ignored) {
                }
                return;
            }

            default: {
                final ServiceCar activity = (ServiceCar) this.activity;

                try {
                    activity.driverMap = map;
                    activity.driverMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    activity.driverMap.getUiSettings().setZoomControlsEnabled(false);
                    activity.driverMap.getUiSettings().setMapToolbarEnabled(false);

                    // ServiceCar keeps its position in curLat and curLng, with the same rule that
                    // zero means unknown.
                    if ((activity.curLat != 0) && (activity.curLng != 0)) {
                        activity.driverMap.clear();
                        LatLng latLng = new LatLng(activity.curLat, activity.curLng);
                        activity.driverMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    }
                    // Cars near that arrived before the map are drawn now.
                    activity.showNearbyCars();

                    if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        activity.driverMap.setMyLocationEnabled(true);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
