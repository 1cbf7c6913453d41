/*
 * Tests drive the ride, car, courier and rental screens the way a user would, then check the order
 * row the backend replacement stored. fromHome opens a service from Home's grid only after the
 * settings are in the local database. answer and choosePromo hand back results for screens the
 * service started for a result. route picks a destination first and then the current place as
 * pickup. Each test signs in, builds the order, presses BTNext, and reads the stored order through
 * the id that the confirmation screen receives.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.handlers.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceOrdersTest extends AppTest {

    /** Opens a service from Home's grid, once Home has stored the settings (rent categories among them). */
    private static <T extends Activity> T fromHome(int row, Class<T> screen) {
        Home home = start(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("first_start", 1));
        DatabaseHelper db = new DatabaseHelper(home);
        // Polls with a fresh open and close of the database on each check, so the test sees the
        // value that Home writes asynchronously; service screens read these settings when they
        // start.
        waitUntil(() -> {
            db.openDatabase();
            String rent = db.getValue("2006");
            db.close();
            return !rent.equals("0");
        });
        ((AdapterView<?>) view(home, "GRMenu")).performItemClick(null, row, row);
        // The service screen is built from the intent Home actually started, so it gets whatever
        // extras Home put on it.
        return start(screen, nextStarted(home));
    }

    /** Hands the screen the app started for a result back with RESULT_OK and the given extras, as the launcher does. */
    private static Intent answer(Activity screen, Intent data) {
        // Consumes the oldest pending for-result start, so the calls must match the order in which
        // the screen started them; the returned intent lets a test check which screen was asked.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Delivers the result under the original request code, which is how the screen tells which
        // of its pickers answered.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    /** Taps the promo option and answers it with the coupon ID (its code "T" + ID), as the coupon list does. */
    private static void choosePromo(Activity screen, String id) {
        view(screen, "TVOpsiPromo").performClick();
        // For example, coupon id "7" arrives with code "T7".
        answer(screen, new Intent().putExtra("id_kupon_promo", id).putExtra("kode_promo", "T" + id));
    }

    private static Intent place(double lat, double lng, String address) {
        return new Intent().putExtra("address", address).putExtra("latitude", lat).putExtra("longitude", lng);
    }

    private static void pickItem(int item) {
        // In the payment dialog, item 0 is cash (mode_wallet "0") and item 1 is the wallet
        // (mode_wallet "1"), as the stored orders show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Waits for the screen to open the given one (skipping those it opened before) and returns the order id it hands on. */
    private static String orderOpened(Activity from, Class<?> screen) {
        return started(from, screen).getStringExtra("id_transaksi");
    }

    private static void tapRow(ListView list, int row) {
        // Rows exist as children only after this layout pass; otherwise getChildAt returns null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    /** A ride with the destination picked and the pickup at the current place, priced from its route. */
    private static ServiceRide routedRide(double toLat, double toLng) {
        // The pickup -8.65, 115.216 is stored scaled by a million, as from_latitude "-8650000".
        return route(start(ServiceRide.class, new Intent().putExtra("curlat", -8.65).putExtra("curlng", 115.216)), toLat, toLng);
    }

    private static ServiceRide route(ServiceRide ride, double toLat, double toLng) {
        // Waits until the settings, nearby drivers and route map have loaded before picking a
        // destination.
        waitUntil(() -> ride.maxServiceDistance != 0 && ride.placesDriver != null && ride.map2 != null);
        view(ride, "ETAskTo").performClick();
        answer(ride, place(toLat, toLng, "Tujuan"));
        // The pickup address fills in asynchronously after the destination is answered;
        // BTUseCurrentLocation is pressed only after that.
        waitUntil(() -> !ride.alamatDari.isEmpty());
        view(ride, "BTUseCurrentLocation").performClick();
        // A distance of -1 means the route has not been priced yet.
        waitUntil(() -> ride.LoadingLayout.getVisibility() == View.GONE && ride.distance != -1);
        return ride;
    }

    // Ride with drivers on the map, a route and its price, a chosen driver, a coupon and the wallet; the order waits for a driver.
    @Test
    public void ordersARide() {
        signIn("101");
        ServiceRide ride = route(fromHome(0, ServiceRide.class), -8.69, 115.262);
        assertEquals(ride.placesDriver.length, ride.map1.markers.size());
        assertEquals("7 Km", text(ride, "TVDistance"));
        // Worked example for 7 km: 8000 + (7 - 3) × 2000 = 16000.
        assertEquals("Rp. 16.000", text(ride, "TVPrice"));
        waitUntil(() -> ride.map2.polylines.size() == 1);
        assertEquals(-8.69, ride.markerTo.getPosition().latitude, 1e-9);
        view(ride, "ETOpsiDriver").performClick();
        pickItem(1);
        Intent asked = answer(ride, new Intent().putExtra("id_driver_rec", "8").putExtra("nama_driver_rec", "Ketut Ayu"));
        assertEquals(ChooseDriver.class.getName(), asked.getComponent().getClassName());
        assertEquals("Ketut Ayu", text(ride, "ETOpsiDriver"));
        // Arguments as the tests bear out: percent, discount cap, minimum order, and service type
        // (1 ride, 2 car, 3 courier).
        String promo = backend.addCoupon(10, 5000, 5000, "1");
        choosePromo(ride, promo);
        // The discount is 10% of 16000 = 1600, below the 5000 cap.
        waitUntil(() -> ride.diskon == 1600);
        view(ride, "TVOpsiPayment").performClick();
        pickItem(1);
        // 16000 − 1600 = 14400; with a coupon applied, choosing the wallet adds no further
        // discount.
        assertEquals("Rp. 14.400", text(ride, "TVTotal"));
        view(ride, "BTNext").performClick();
        String id = orderOpened(ride, OrderSavedAnimated.class);
        assertEquals("1", backend.order(id, "tipe"));
        assertEquals("-8650000", backend.order(id, "from_latitude"));
        assertEquals("-8690000", backend.order(id, "to_latitude"));
        assertEquals("16000", backend.order(id, "price"));
        assertEquals("8", backend.order(id, "req_driver"));
        assertEquals(promo, backend.order(id, "id_kupon_promo"));
        assertEquals("1600", backend.order(id, "nilai_promo"));
        assertEquals("1", backend.order(id, "mode_wallet"));
    }

    // Car order priced from the car tariff, with a car coupon and cash.
    @Test
    public void ordersACar() {
        signIn("102");
        ServiceCar car = fromHome(1, ServiceCar.class);
        waitUntil(() -> car.maxServiceDistance != 0 && car.nearbyCars != null && car.driverMap != null);
        assertEquals(car.nearbyCars.length, car.driverMap.markers.size());
        view(car, "ETAskTo").performClick();
        answer(car, place(-8.69, 115.262, "Pantai Sanur"));
        waitUntil(() -> !car.fromAddress.isEmpty());
        view(car, "BTUseCurrentLocation").performClick();
        waitUntil(() -> car.basePrice != 0);
        assertEquals("Rp. 31.000", text(car, "TVPrice"));
        // The discount is 15% of 31000 = 4650, under the 10000 cap; the 31000 fare clears the
        // 25000 minimum.
        String promo = backend.addCoupon(15, 10000, 25000, "2");
        choosePromo(car, promo);
        waitUntil(() -> car.discountAmount == 4650);
        view(car, "TVOpsiPayment").performClick();
        pickItem(0);
        view(car, "BTNext").performClick();
        String id = orderOpened(car, OrderSavedAnimated.class);
        assertEquals("2", backend.order(id, "tipe"));
        assertEquals("31000", backend.order(id, "price"));
        assertEquals("4650", backend.order(id, "nilai_promo"));
        assertEquals("0", backend.order(id, "mode_wallet"));
        assertEquals("Pantai Sanur", backend.order(id, "to_address"));
    }

    // Courier order with the recipient and item form, checked before it is sent.
    @Test
    public void sendsAParcel() {
        signIn("102");
        ServiceSend send = fromHome(2, ServiceSend.class);
        waitUntil(() -> send.maxServiceDistance != 0 && send.drivers != null);
        assertTrue(send.drivers.length > 0);
        view(send, "ETAskTo").performClick();
        answer(send, place(-8.69, 115.262, "Pantai Sanur"));
        waitUntil(() -> !send.fromAddress.isEmpty());
        view(send, "BTUseCurrentLocation").performClick();
        waitUntil(() -> send.baseFare != 0);
        assertEquals("Rp. 20.000", text(send, "TVPrice"));
        String promo = backend.addCoupon(10, 5000, 5000, "3");
        choosePromo(send, promo);
        waitUntil(() -> send.promoDiscount == 2000);
        // The first press has an empty form and only raises the toast; no order is started.
        view(send, "BTNext").performClick();
        assertEquals(send.getString(R.string.ServiceSendReceiverEmpty), ShadowToast.getTextOfLatestToast());
        ((TextView) view(send, "ETBarang")).setText("Dokumen");
        ((TextView) view(send, "ETPenerima")).setText("Wayan");
        ((TextView) view(send, "ETTelpPenerima")).setText("+62812");
        view(send, "BTNext").performClick();
        assertEquals(send.getString(R.string.ErrPhoneUnvalid), ShadowToast.getTextOfLatestToast());
        ((TextView) view(send, "ETTelpPenerima")).setText("+62 812 3456 7");
        // Accepted once spaced out; it is stored as "081234567", with spaces dropped and +62
        // replaced by 0.
        view(send, "BTNext").performClick();
        String id = orderOpened(send, OrderSavedAnimated.class);
        assertEquals("3", backend.order(id, "tipe"));
        // The detail is receiver, phone and item joined by "|".
        assertEquals("Wayan|081234567|Dokumen", backend.order(id, "detail"));
        assertEquals("20000", backend.order(id, "price"));
        assertEquals("2000", backend.order(id, "nilai_promo"));
    }

    // Rental order from a category, an item, its variant, a place and a time.
    @Test
    public void rentsACar() {
        signIn("101");
        ServiceRent rent = fromHome(5, ServiceRent.class);
        ListView categories = (ListView) view(rent, "LICategoryRent");
        tapRow(categories, 0);
        ListView items = (ListView) view(rent, "LIMenuRent");
        waitUntil(() -> items.getCount() == 2);
        tapRow(items, 0);
        Spinner variants = (Spinner) view(rent, "SPVariant");
        waitUntil(() -> rent.variantOptions != null);
        variants.setSelection(1);
        // Choosing the second spinner entry sets the variant id asynchronously; the next row stays
        // hidden until a place and time are given.
        waitUntil(() -> rent.variantId.equals("72"));
        assertEquals(View.GONE, rent.nextLayout.getVisibility());
        view(rent, "ETTo").performClick();
        answer(rent, place(-8.656, 115.213, "Lapangan Puputan"));
        ((TextView) view(rent, "ETDetailTo")).setText("Lobi hotel");
        view(rent, "ETOpsiBooking").performClick();
        // The time picker is an androidx dialog, so the android.app shadow helpers used by
        // pickItem do not reach it.
        androidx.appcompat.app.AlertDialog times = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        times.getListView().performItemClick(null, 1, 1);
        // The selection takes effect only on the positive button; the field then shows the chosen
        // option's text.
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(rent, "ETOpsiBooking").equals(rent.rentTimeOptions[1]));
        view(rent, "BTNext").performClick();
        orderOpened(rent, OrderSaved.class);
        // The rental confirmation is OrderSaved rather than the animated one, so the id is taken
        // from the backend's latest order.
        String id = backend.lastOrderId();
        assertEquals("6", backend.order(id, "tipe"));
        assertEquals("Lapangan Puputan", backend.order(id, "to_address"));
        assertEquals("-8656000", backend.order(id, "to_latitude"));
        assertEquals("800000", backend.order(id, "price"));
        // The detail starts with the chosen time text; the price 800000 appears both there and in
        // the price column.
        assertEquals(rent.rentTimeOptions[1] + "|701:72:Avanza 24 jam:1:800000", backend.order(id, "detail"));
    }

    // Rules: base price up to kilometer_awal; a pickup with no driver near (NODRV); a destination beyond max_jarak_layanan refused, leaving no destination to order.
    @Test
    public void pricesByDistanceAndRefusesRoutesWithoutDriverOrTooFar() {
        signIn("101");
        ServiceRide near = routedRide(-8.656, 115.213);
        // A 1 km route stays within kilometer_awal, so it costs the 8000 base price.
        assertEquals(1, near.distance);
        assertEquals("Rp. 8.000", text(near, "TVPrice"));
        view(near, "ETFrom").performClick();
        // Moving the pickup to a place with no driver nearby raises the no-driver dialog instead
        // of a price.
        answer(near, place(-8.80, 115.16, "Jimbaran"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(near.getString(R.string.DialogNoDriverTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Recorded here so that the final assertion can prove the refused route created no order.
        String last = backend.lastOrderId();
        ServiceRide far = routedRide(-8.158, 115.025);
        AlertDialog tooFar = ShadowAlertDialog.getLatestAlertDialog();
        // The message carries the route's distance and the 40 km limit.
        assertEquals(far.getString(R.string.OthersDestinationTooFar, String.valueOf(far.distance), "40"), shadowOf(tooFar).getMessage().toString());
        assertEquals("", text(far, "ETTo"));
        assertEquals(View.GONE, view(far, "RLNext").getVisibility());
        view(far, "BTNext").performClick();
        assertEquals(far.getString(R.string.ServiceRideFormEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(last, backend.lastOrderId());
    }

    // Rules: per-km price beyond kilometer_awal; coupon refused below min_order, percent capped at max_diskon; the wallet's 5% without a coupon, stored.
    @Test
    public void appliesPromoAndPaymentRules() {
        signIn("101");
        ServiceRide ride = routedRide(-8.40, 115.216);
        int km = ride.distance, fare = 8000 + (km - 3) * 2000;
        // Over 25 km the fare is at least 8000 + 23 × 2000 = 54000, so 10% is at least 5400 and
        // the 5000 cap must apply.
        assertTrue(km > 25);
        assertEquals(fare, ride.tarifDasar);
        String high = backend.addCoupon(10, 5000, 70000, "1"), capped = backend.addCoupon(10, 5000, 5000, "1");
        choosePromo(ride, high);
        // A refused coupon clears promoCode, which lets the next coupon be tried on the same ride.
        waitUntil(() -> ride.promoCode.isEmpty() && ride.LoadingLayout.getVisibility() == View.GONE);
        assertEquals("Minimum order Rp 70000", ShadowToast.getTextOfLatestToast());
        choosePromo(ride, capped);
        waitUntil(() -> ride.diskon == 5000);
        // Removing the coupon first is what allows the wallet's own discount to apply.
        view(ride, "IVResetKuponPromo").performClick();
        view(ride, "TVOpsiPayment").performClick();
        pickItem(1);
        // Integer arithmetic: for example, a 58000 fare gives 2900.
        assertEquals(fare * 5 / 100, ride.diskon);
        view(ride, "BTNext").performClick();
        String id = orderOpened(ride, OrderSavedAnimated.class);
        assertEquals(String.valueOf(fare), backend.order(id, "price"));
        assertEquals(String.valueOf(fare * 5 / 100), backend.order(id, "nilai_promo"));
        assertEquals("1", backend.order(id, "mode_wallet"));
    }
}
