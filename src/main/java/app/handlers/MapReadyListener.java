/*
 * Receives the GoogleMap once it is ready and stores it on the owning activity. The mode chooses
 * the target: 0 is ServiceSend.routeMap, 1 is ServiceSend.driverMap, and any other mode is
 * ServiceCar.routeMap. Each branch sets a normal map type, hides the zoom controls and the map
 * toolbar, and centres the camera at zoom 12 on the activity's current coordinates.
 */
package app.handlers;

import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceSend;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public final class MapReadyListener implements OnMapReadyCallback {
    public final int mode;
    /**
     * Held as AppCompatActivity and cast per mode, so the owner's actual class must match the mode
     * passed in.
     */
    public final AppCompatActivity owner;

    public MapReadyListener(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        switch (mode) {
            case 0:
                // The cast sits outside the try, so a mode that does not match the owner throws
                // ClassCastException to the caller.
                ServiceSend send = (ServiceSend) this.owner;
                try {
                    send.routeMap = map;
                    send.routeMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    send.routeMap.getUiSettings().setZoomControlsEnabled(false);
                    send.routeMap.getUiSettings().setMapToolbarEnabled(false);
                    // A coordinate of exactly 0.0 counts as unknown. With lat -6.2 and lng 0.0,
                    // for example, the camera stays where the map put it.
                    if (send.currentLat != 0.0 && send.currentLng != 0.0) {
                        // Clears markers and shapes left on the map before it moves to the current
                        // location.
                        send.routeMap.clear();
                        LatLng myLocation = new LatLng(send.currentLat, send.currentLng);
                        send.routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0F));
                    }
                } catch (Exception exception) {
                }
                return;
            case 1:
                send = (ServiceSend) this.owner;
                try {
                    send.driverMap = map;
                    send.driverMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    send.driverMap.getUiSettings().setZoomControlsEnabled(false);
                    send.driverMap.getUiSettings().setMapToolbarEnabled(false);
                    if (send.currentLat != 0.0 && send.currentLng != 0.0) {
                        send.driverMap.clear();
                        LatLng myLocation = new LatLng(send.currentLat, send.currentLng);
                        send.driverMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0F));
                    }
                    // 0 is PackageManager.PERMISSION_GRANTED. Without the fine-location grant, the
                    // my-location layer is left off instead of being enabled, since enabling it
                    // would throw.
                    if (ContextCompat.checkSelfPermission(send, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        send.driverMap.setMyLocationEnabled(true);
                    }
                } catch (Exception exception) {
                }
                return;
            default:
                ServiceCar car = (ServiceCar) this.owner;
                try {
                    car.routeMap = map;
                    car.routeMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    car.routeMap.getUiSettings().setZoomControlsEnabled(false);
                    car.routeMap.getUiSettings().setMapToolbarEnabled(false);
                    // ServiceCar keeps its position in curLat and curLng, but the zero test and
                    // the zoom are the same as in ServiceSend.
                    if (car.curLat != 0.0 && car.curLng != 0.0) {
                        car.routeMap.clear();
                        LatLng myLocation = new LatLng(car.curLat, car.curLng);
                        car.routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12.0F));
                    }
                } catch (Exception exception) {
                }
        }
    }
}
