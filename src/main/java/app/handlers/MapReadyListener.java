package app.handlers;

import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceSend;
import com.google.android.gms.maps.model.LatLng;

/**
 * owner must be a ServiceSend for modes 0 and 1 and a ServiceCar for any other mode. The casts sit
 * outside the try, so a wrong owner throws ClassCastException.
 */
public final class MapReadyListener implements u3.c {
    public final int mode;
    public final androidx.appcompat.app.c owner;

    public MapReadyListener(androidx.appcompat.app.c owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void b(u3.a_2 map) {
        switch (mode) {
            case 0:
                ServiceSend send = (ServiceSend) this.owner;
                try {
                    // The map is stored before the other calls, so the field is set even if a
                    // later call throws.
                    send.routeMap = map;
                    send.routeMap.g();
                    send.routeMap.e().b();
                    send.routeMap.e().a();
                    // A coordinate of exactly 0.0 counts as no position yet, so the camera moves
                    // only when both values are non-zero. A real position on the equator or the
                    // prime meridian is skipped as well.
                    if (send.currentLat != 0.0 && send.currentLng != 0.0) {
                        send.routeMap.d();
                        LatLng myLocation = new LatLng(send.currentLat, send.currentLng);
                        send.routeMap.f(n3.a_2.E(myLocation, 12.0F));
                    }
                } catch (Exception exception) {
                }
                return;
            case 1:
                send = (ServiceSend) this.owner;
                try {
                    send.driverMap = map;
                    send.driverMap.g();
                    send.driverMap.e().b();
                    send.driverMap.e().a();
                    if (send.currentLat != 0.0 && send.currentLng != 0.0) {
                        send.driverMap.d();
                        LatLng myLocation = new LatLng(send.currentLat, send.currentLng);
                        send.driverMap.f(n3.a_2.E(myLocation, 12.0F));
                    }
                    // Only the driver map calls h(), and only when the fine-location check returns
                    // 0, meaning granted.
                    if (b0.a_2.checkSelfPermission(send, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        send.driverMap.h();
                    }
                } catch (Exception exception) {
                }
                return;
            default:
                ServiceCar car = (ServiceCar) this.owner;
                try {
                    car.routeMap = map;
                    car.routeMap.g();
                    car.routeMap.e().b();
                    car.routeMap.e().a();
                    if (car.curLat != 0.0 && car.curLng != 0.0) {
                        car.routeMap.d();
                        LatLng myLocation = new LatLng(car.curLat, car.curLng);
                        car.routeMap.f(n3.a_2.E(myLocation, 12.0F));
                    }
                } catch (Exception exception) {
                }
        }
    }
}
