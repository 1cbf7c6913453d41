/*
 * Walks the ride and food order flow against the test backend. Places are picked in
 * ChooseLocation, and a cart is checked out with a promo in ChooseDestination. The flow then
 * chooses a driver, waits in OrderSavedAnimated, follows the order in OrderOnProcess with call,
 * chat and cancel, and reviews it in DetailOrder. Robolectric does not launch started activities,
 * so a picker is started by hand from the intent its caller asked for, and its result is fed back
 * with receiveResult. The backend helper creates orders, moves them through the driver steps
 * accept, arrive, finish and cancel, and reads their stored fields. The chat tests write directly
 * to the Firebase node named by the order's reff_id.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.handlers.ChatMessage;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Phone;

@Config(shadows = Phone.WorkerFilter.class)
public class OrderFlowTest extends AppTest {

    /**
     * mode and ShowAutoComplete are passed through unchanged. The tests use 2 with 1 for a search
     * and 1 with 0 for the recent list.
     */
    private static Intent pickPlace(int mode, int autoComplete) {
        return new Intent(RuntimeEnvironment.getApplication(), ChooseLocation.class).putExtra("mode", mode)
                .putExtra("curlat", -8.65).putExtra("curlng", 115.216).putExtra("ShowAutoComplete", autoComplete);
    }

    // A searched place, then the same place from the recent list, handed back; fewer than three letters search nothing.
    @Test
    public void picksAPlaceBySearchAndFromTheList() {
        signIn("101");
        ChooseLocation screen = start(ChooseLocation.class, pickPlace(2, 1));
        ListView list = (ListView) view(screen, "LILocation");
        ((EditText) view(screen, "ETSearch")).setText("Ke");
        // An always-true wait only gives queued work a turn, so the next check sees the two-letter
        // text already handled, with no predictions fetched.
        waitUntil(() -> true);
        assertNull(screen.autoCompleteAdapter.predictions);
        ((EditText) view(screen, "ETSearch")).setText("Kenanga");
        // The test waits for the list to swap to the prediction adapter with exactly one match.
        waitUntil(() -> list.getAdapter() == screen.autoCompleteAdapter && list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a prediction finishes the screen with RESULT_OK, and the address and coordinates
        // go into the result intent.
        waitUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Stasiun Kenanga, Jl. Kenanga Timur, Denpasar", result.getStringExtra("address"));
        assertEquals(-8.653, result.getDoubleExtra("latitude", 0), 1e-6);

        // A new picker without autocomplete shows recent places, where the place picked above now
        // comes first. Picking it returns the same coordinates.
        ChooseLocation again = start(ChooseLocation.class, pickPlace(1, 0));
        ListView recent = (ListView) view(again, "LILocation");
        assertEquals("Stasiun Kenanga, Jl. Kenanga Timur, Denpasar", recent.getItemAtPosition(0));
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        assertEquals(115.223, shadowOf(again).getResultIntent().getDoubleExtra("longitude", 0), 1e-6);

        ChooseLocation centre = start(ChooseLocation.class, pickPlace(1, 0));
        // Confirming with nothing picked still finishes with RESULT_OK and a non-empty address.
        view(centre, "BTConfirm").performClick();
        waitUntil(centre::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        assertTrue(shadowOf(centre).getResultIntent().getStringExtra("address").length() > 0);
    }

    /** Picks a searched place on the ChooseLocation the screen started and hands the result back to it. */
    private static void pickDestination(Activity from, String query) {
        // This must follow the click that asked for a result, since it takes the next intent
        // started for a result.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        ChooseLocation picker = start(ChooseLocation.class, asked);
        ListView list = (ListView) view(picker, "LILocation");
        ((EditText) view(picker, "ETSearch")).setText(query);
        waitUntil(() -> list.getAdapter() == picker.autoCompleteAdapter && list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(picker::isFinishing);
        // receiveResult delivers the picker's result intent to the caller the way a finished
        // activity's result would arrive.
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * detail starts with the goods total "43000:0:0:0", then one id:quantity:name:line total per
     * item; 18000 + 25000 = 43000.
     */
    static Intent checkout() {
        return new Intent(RuntimeEnvironment.getApplication(), ChooseDestination.class).putExtra("tipe_layanan", 4)
                .putExtra("id_merchant", 1).putExtra("from_address", "Warung Nasi Bu Rai (Jl. Kenanga No. 12, Denpasar)")
                .putExtra("from_latitude", -8.651).putExtra("from_longitude", 115.214)
                .putExtra("detail", "43000:0:0:0|101:1:Nasi Campur:18000|102:1:Nasi Ayam Betutu:25000");
    }

    // The checkout price rule: goods total + delivery fee - promo, stored as a food order.
    @Test
    public void checksOutTheCartWithRouteAndPromo() {
        signIn("101");
        ChooseDestination screen = start(ChooseDestination.class, checkout());
        // A non-zero startingPrice shows the cart has loaded. The goods total shown is the
        // header's 43000.
        waitUntil(() -> screen.startingPrice != 0);
        assertEquals("Rp. 43.000", text(screen, "TVHargaBarang"));
        view(screen, "BTNext").performClick();
        // Next without a destination starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        view(screen, "ETTo").performClick();
        pickDestination(screen, "Plaza Dahlia");
        // baseFare is the delivery fee for the picked route. It is read once the loading view has
        // hidden, so the total is final.
        waitUntil(() -> screen.baseFare != 0 && view(screen, "DialogLoading").getVisibility() != View.VISIBLE);
        int fare = screen.baseFare;
        // Total = fare + goods, with '.' as thousands separator; for example, fare 9000 gives Rp.
        // 52.000.
        assertEquals("Rp. " + String.format("%,d", fare + 43000).replace(',', '.'), text(screen, "TVTotal"));

        view(screen, "TVOpsiPromo").performClick();
        Intent askedPromo = shadowOf(screen).getNextStartedActivityForResult().intent;
        KuponPromo promo = start(KuponPromo.class, askedPromo);
        ListView coupons = (ListView) view(promo, "LIKuponPromo");
        waitUntil(() -> coupons.getCount() > 1);
        int makan = 0;
        while (!promo.coupons[makan].code.equals("MAKAN20")) makan++;
        coupons.performItemClick(null, makan, 0);
        shadowOf(screen).receiveResult(askedPromo, Activity.RESULT_OK, shadowOf(promo).getResultIntent());
        waitUntil(() -> screen.discountAmount != 0);
        // The discount is 20% of the delivery fee only, capped at 4000. Fare 9000 gives 1800; fare
        // 25000 gives 5000, capped to 4000.
        int discount = Math.min(fare * 20 / 100, 4000);
        assertEquals(discount, screen.discountAmount);
        assertEquals("Rp. " + String.format("%,d", fare + 43000 - discount).replace(',', '.'), text(screen, "TVTotal"));

        view(screen, "BTNext").performClick();
        // Saving starts OrderSavedAnimated with the new order id. The stored order keeps goods,
        // fare and promo apart.
        String id = started(screen, OrderSavedAnimated.class).getStringExtra("id_transaksi");
        assertEquals("4", backend.order(id, "tipe"));
        assertEquals("43000", backend.order(id, "goods"));
        assertEquals(String.valueOf(fare), backend.order(id, "price"));
        assertEquals(String.valueOf(discount), backend.order(id, "nilai_promo"));
        // The fare is 7000 for up to 2 km plus 2000 for each km beyond. A stored distance of 5
        // gives 7000 + 3 × 2000 = 13000.
        assertEquals(7000 + Math.max(0, Integer.parseInt(backend.order(id, "distance")) - 2) * 2000, fare);
    }

    private static double km(ListView list, int row) {
        // Takes the number before the first space of a row's distance text, so "1.2 Km" gives 1.2.
        // The row must already be laid out.
        return Double.parseDouble(((TextView) list.getChildAt(row).findViewById(R.id.TVJarak)).getText().toString().split(" ")[0]);
    }

    // Drivers near the pickup listed nearest first, one subscribed, one handed back.
    @Test
    public void choosesAndSubscribesADriver() {
        signIn("101");
        ChooseDriver screen = start(ChooseDriver.class, new Intent(RuntimeEnvironment.getApplication(), ChooseDriver.class)
                .putExtra("mode", 1).putExtra("tipe_driver", 1).putExtra("tipe_detail", 1)
                .putExtra("from_latitude", -8.65).putExtra("from_longitude", 115.216).putExtra("radius", 5));
        ListView list = (ListView) view(screen, "LIDriver");
        waitUntil(() -> list.getCount() > 1);
        // populateItems lays out the ListView's children so that getChildAt returns every row
        // before the distances are read.
        shadowOf(list).populateItems();
        for (int i = 1; i < list.getCount(); i++)
            assertTrue(km(list, i - 1) <= km(list, i));
        list.getChildAt(1).findViewById(R.id.IVSubscribe).performClick();
        // drivers[1] backs the row whose icon was clicked. Its id must now exist in the screen's
        // local record store.
        String subscribed = screen.drivers[1].driverId;
        screen.database.openDatabase();
        assertEquals(1, screen.database.existsRecord(subscribed));
        screen.database.close();
        // Clicking the row finishes the chooser with the driver's id and name in the result
        // extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(subscribed, shadowOf(screen).getResultIntent().getStringExtra("id_driver_rec"));
        assertEquals(screen.drivers[1].driverName, shadowOf(screen).getResultIntent().getStringExtra("nama_driver_rec"));
    }

    private static void idleSeconds(int seconds) {
        // Advances the main looper's clock so that delayed and repeating tasks, such as the status
        // polls, run as if that many seconds had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent onScreen(Class<?> screen, String id) {
        // The order screens take the order id and the service type.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_transaksi", id).putExtra("tipe_layanan", "1");
    }

    // The polls see the driver take the order and open OrderOnProcess; another waiting order is cancelled; OrderSaved leads Home.
    @Test
    public void waitsForADriverAndCancelsWhileWaiting() {
        signIn("101");
        String id = backend.rideOrder("101");
        OrderSavedAnimated screen = start(OrderSavedAnimated.class, onScreen(OrderSavedAnimated.class, id));
        // Twenty seconds of polling with no driver leave the screen open.
        idleSeconds(20);
        waitUntil(() -> true);
        assertTrue(!screen.isFinishing());
        backend.driverStep(id, "accept");
        // After accept, ten more seconds of polling must open OrderOnProcess with first_start 1.
        idleSeconds(10);
        Intent taken = started(screen, OrderOnProcess.class);
        assertEquals(id, taken.getStringExtra("id_transaksi"));
        assertEquals(1, taken.getIntExtra("first_start", 0));
        backend.driverStep(id, "cancel");

        String other = backend.rideOrder("101");
        OrderSavedAnimated waiting = start(OrderSavedAnimated.class, onScreen(OrderSavedAnimated.class, other));
        // The cancel button starts hidden and is only clicked after 60 seconds of idle time.
        assertEquals(View.GONE, view(waiting, "BTCancel").getVisibility());
        idleSeconds(60);
        view(waiting, "BTCancel").performClick();
        // Confirming the dialog goes Home. The stored status and the fixed note are then read back
        // from the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(waiting, Home.class);
        assertEquals("9", backend.order(other, "status"));
        assertEquals("Belum Ada Driver Yang Pickup Order", backend.order(other, "cancel_note"));

        OrderSaved saved = start(OrderSaved.class, new Intent(RuntimeEnvironment.getApplication(), OrderSaved.class));
        view(saved, "BTDone").performClick();
        started(saved, Home.class);
    }

    /** Checks out the cart to a searched place; returns the new order's id. */
    private static String foodOrder(String place) {
        // Every food order made here uses the same checkout cart, so it always has goods 43000
        // from merchant 1.
        ChooseDestination screen = start(ChooseDestination.class, checkout());
        view(screen, "ETTo").performClick();
        pickDestination(screen, place);
        waitUntil(() -> screen.baseFare != 0 && view(screen, "DialogLoading").getVisibility() != View.VISIBLE);
        view(screen, "BTNext").performClick();
        return started(screen, OrderSavedAnimated.class).getStringExtra("id_transaksi");
    }

    // The cancel reasons: the driver on the map, a call, chat both ways, a food order cancelled with a food reason.
    @Test
    public void followsTheOrderChatsCallsAndCancels() {
        signIn("101");
        String id = foodOrder("Stasiun Kenanga");
        backend.driverStep(id, "accept");
        String driver = backend.order(id, "id_driver");
        // The chat lives under a node keyed by the order's reff_id. The test writes to it directly
        // in the driver's place.
        DatabaseReference chatNode = FirebaseDatabase.getInstance().getReference().child(backend.order(id, "reff_id"));
        chatNode.setValue("create");
        OrderOnProcess screen = start(OrderOnProcess.class, onScreen(OrderOnProcess.class, id));
        waitUntil(() -> screen.driverMarker != null && screen.chatAdapter != null);
        assertEquals(backend.order(id, "reff_id"), screen.chatOrderId);
        // The driver marker lies within 0.05 degree of the pickup latitude -8.65.
        assertEquals(-8.65, screen.driverMarker.getPosition().latitude, 0.05);
        assertTrue(text(screen, "TVNamaDriver").length() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        view(screen, "BTTelp").performClick();
        Intent call = nextStarted(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With CALL_PHONE granted, BTTelp starts ACTION_CALL on a tel: number beginning with 08.
        assertTrue(call.getData().toString().matches("tel:08\\d+"));

        chatNode.setValue(driver + ":101");
        // Once the node holds "driver:101", the screen drops its chatListener. The chat is opened
        // only after that.
        waitUntil(() -> screen.chatListener == null);
        view(screen, "BTSMS").performClick();
        assertEquals(View.VISIBLE, view(screen, "RLChat").getVisibility());
        ((EditText) view(screen, "ETMessage")).setText("Saya di depan gerbang");
        view(screen, "IBSend").performClick();
        // Sending stores the message and raises chat_count to 1 in the backend.
        waitUntil(() -> "1".equals(backend.order(id, "chat_count")));
        chatNode.child("chat").push().setValue(new ChatMessage("Siap, 2 menit", "Driver"));
        ListView chat = (ListView) view(screen, "LIChat");
        waitUntil(() -> chat.getCount() == 2);
        // Items read back as "sender: text", with the user's message first and the pushed driver
        // reply second.
        assertEquals("User: Saya di depan gerbang", chat.getItemAtPosition(0).toString());
        assertEquals("Driver: Siap, 2 menit", chat.getItemAtPosition(1).toString());

        view(screen, "IBCancel").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = dialog.findViewById(R.id.ETCancelNote);
        // For this food order, reason index 2 is the merchant one, and its text becomes
        // cancel_note.
        assertEquals("Merchant is closed", reasons.getItemAtPosition(2));
        reasons.setSelection(2);
        dialog.findViewById(R.id.BTCancelOrder).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("9", backend.order(id, "status"));
        assertEquals("Merchant is closed", backend.order(id, "cancel_note"));
    }

    // Rule: the user writes before the driver's app joins the chat, and the order screen then opens again on it.
    @Test
    public void chatTheUserWroteFirstOpensAgain() {
        signIn("101");
        String id = backend.rideOrder("101");
        backend.driverStep(id, "accept");
        DatabaseReference chatNode = FirebaseDatabase.getInstance().getReference().child(backend.order(id, "reff_id"));
        chatNode.setValue("create");
        OrderOnProcess screen = start(OrderOnProcess.class, onScreen(OrderOnProcess.class, id));
        waitUntil(() -> screen.chatAdapter != null);
        view(screen, "BTSMS").performClick();
        ((EditText) view(screen, "ETMessage")).setText("Saya pakai jaket merah");
        view(screen, "IBSend").performClick();
        waitUntil(() -> "1".equals(backend.order(id, "chat_count")));
        // The first screen is finished, so the new one must reload the user's message from the
        // node rather than keep it in memory.
        screen.finish();

        OrderOnProcess again = start(OrderOnProcess.class, onScreen(OrderOnProcess.class, id));
        ListView chat = (ListView) view(again, "LIChat");
        waitUntil(() -> again.chatAdapter != null && chat.getCount() == 1);
        chatNode.child("chat").push().setValue(new ChatMessage("Baik, saya lihat", "Driver"));
        waitUntil(() -> chat.getCount() == 2);
        assertEquals("User: Saya pakai jaket merah", chat.getItemAtPosition(0).toString());
        assertEquals("Driver: Baik, saya lihat", chat.getItemAtPosition(1).toString());
    }

    // A finished food order's route, a report, reviews of driver and merchant, the merchant as favourite.
    @Test
    public void reviewsAndReportsAFinishedOrder() {
        signIn("101");
        String id = foodOrder("Hotel Seroja");
        // accept, arrive and finish in this order bring the order to finished before DetailOrder
        // opens.
        for (String step : new String[]{"accept", "arrive", "finish"}) backend.driverStep(id, step);
        DetailOrder screen = start(DetailOrder.class, new Intent(RuntimeEnvironment.getApplication(), DetailOrder.class).putExtra("id_transaksi", id));
        // The test waits for both markers. Marker 1 is the picked destination at latitude -8.656.
        waitUntil(() -> screen.googleMap != null && screen.googleMap.markers.size() == 2);
        assertEquals("Warung Nasi Bu Rai", text(screen, "TVNamaMerchant"));
        assertEquals(-8.656, screen.googleMap.markers.get(1).getPosition().latitude, 1e-6);

        view(screen, "BTReport").performClick();
        // The report body ends with a space and the order id.
        assertTrue(nextStarted(screen).getStringExtra("sms_body").endsWith(" " + id));

        ((RatingBar) view(screen, "RBRatingDriver")).setRating(4);
        ((EditText) view(screen, "ETReviewDriver")).setText("Cepat dan ramah");
        view(screen, "BTKirim").performClick();
        // Each review is saved by its own button. After the merchant's review is saved, its rating
        // bar is disabled.
        waitUntil(() -> "4".equals(backend.order(id, "rating_driver")));
        assertEquals("Cepat dan ramah", backend.order(id, "review_driver"));
        ((RatingBar) view(screen, "RBRatingMerchant")).setRating(5);
        ((EditText) view(screen, "ETReviewMerchant")).setText("Enak");
        view(screen, "BTKirimMerchant").performClick();
        waitUntil(() -> "5".equals(backend.order(id, "rating_merchant")) && !view(screen, "RBRatingMerchant").isEnabled());

        // status is the merchant's favourite flag, 0 or 1. The click flips it, and a fresh screen
        // must show 1 minus the old value.
        int favourite = screen.status;
        view(screen, "IVSubscribeMerchant").performClick();
        waitUntil(() -> screen.status != favourite);
        DetailOrder again = start(DetailOrder.class, new Intent(RuntimeEnvironment.getApplication(), DetailOrder.class).putExtra("id_transaksi", id));
        waitUntil(() -> "Warung Nasi Bu Rai".equals(text(again, "TVNamaMerchant")));
        assertEquals(1 - favourite, again.status);
    }

    // Rule: status 1 allows a cancel, 2 does not, 7 opens the invoice, 8 (the driver cancels) leaves with a toast.
    @Test
    public void statusTransitionsDriveTheScreen() {
        signIn("101");
        String id = backend.rideOrder("101");
        // Here each driver step's return value goes through push, and the screen reacts without
        // any idleSeconds.
        push(backend.driverStep(id, "accept"));
        OrderOnProcess screen = start(OrderOnProcess.class, onScreen(OrderOnProcess.class, id));
        waitUntil(() -> view(screen, "IBCancel").getVisibility() == View.VISIBLE);
        push(backend.driverStep(id, "arrive"));
        // After arrive, the cancel button hides.
        waitUntil(() -> view(screen, "IBCancel").getVisibility() == View.GONE);
        push(backend.driverStep(id, "finish"));
        // finish opens Invoice with the same order id and closes this screen.
        assertEquals(id, started(screen, Invoice.class).getStringExtra("id_transaksi"));
        assertTrue(screen.isFinishing());

        String other = backend.rideOrder("101");
        push(backend.driverStep(other, "accept"));
        OrderOnProcess second = start(OrderOnProcess.class, onScreen(OrderOnProcess.class, other));
        waitUntil(() -> view(second, "IBCancel").getVisibility() == View.VISIBLE);
        push(backend.driverStep(other, "cancel"));
        waitUntil(second::isFinishing);
        // The toast is the OthersCancelByDriver string formatted with the cancelled order's id.
        assertEquals(second.getString(R.string.OthersCancelByDriver, other), ShadowToast.getTextOfLatestToast());
    }
}
