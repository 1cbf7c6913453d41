/*
 * Runs the signed-in account screens against the shared backend replacement: profile and password
 * editing, session loss, inbox, order history, invoice review, coupons, points, wallet, saved
 * places, subscribed drivers and push notifications. Small helpers find views and list rows by
 * resource name, click dialog buttons, read toasts and open the local database. Each test then
 * checks both what the screen shows and what the backend stored. The backend lasts for the whole
 * run, so the profile test restores the seeded name, phone and password, and the field-check test
 * asserts those restored values.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.handlers.DatabaseHelper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTest {
    private static void tap(Activity a, String id) {
        view(a, id).performClick();
    }

    /**
     * performItemClick fires the list's item-click listener with the row's child view, its
     * position and its adapter id, as a real tap on that row would.
     */
    private static void tapRow(Activity a, String id, int row) {
        AdapterView<?> list = (AdapterView<?>) view(a, id);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /**
     * Waits until the list has laid out more than n children, because rows are created only after
     * the adapter is filled asynchronously.
     */
    private static View row(Activity a, String id, int n) {
        AdapterView<?> list = (AdapterView<?>) view(a, id);
        waitUntil(() -> list.getChildCount() > n);
        return list.getChildAt(n);
    }

    private static void confirm() {
        // Clicks the positive button of the most recent alert dialog and then idles the main
        // looper, so the handlers that click posts have run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int rows(Activity a, String id) {
        AdapterView<?> list = (AdapterView<?>) view(a, id);
        // Returns 0 while the list has no adapter yet, so waitUntil can poll a list whose data has
        // not arrived without a NullPointerException.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static DatabaseHelper db() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    /**
     * The mode extra picks the form: the tests use 1 for the profile form and 2 for the password
     * form.
     */
    private static EditAccount editAccount(int mode) {
        return start(EditAccount.class, new Intent().putExtra("mode", mode));
    }

    private static void changePassword(String password) {
        EditAccount edit = editAccount(2);
        type(edit, "ETPassword", password);
        type(edit, "ETRetypePassword", password);
        tap(edit, "BTSaveChangePassword");
        // A successful save is recognised by the Account screen being started next.
        assertEquals(Account.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    /** The profile form after the Google account check that EditAccount starts with. */
    private static EditAccount verifiedProfile() {
        EditAccount edit = editAccount(1);
        // Answers the Google account chooser that the profile form opens for a result, returning
        // the seeded e-mail as the picked account.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "sari.dewi@example.com"));
        // Discards the next plain start so it cannot be mistaken for the start a later save
        // triggers.
        shadowOf(edit).getNextStartedActivity();
        // The form is ready only once the e-mail field shows the verified address.
        waitUntil(() -> text(edit, "ETEmail").equals("sari.dewi@example.com"));
        return edit;
    }

    private static void saveProfile(String name, String phone) {
        EditAccount edit = verifiedProfile();
        type(edit, "ETName", name);
        type(edit, "ETPhone", phone);
        tap(edit, "BTSaveEditAccount");
        assertEquals(Account.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    /** Delivers a push and gives the intent its notification opens, or null when none is posted. */
    private static Intent openedByPush(Map<String, String> data) {
        push(data);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 9001. The other push cases in this class look for
        // nothing else.
        Notification n = shadowOf(nm).getNotification(9001);
        if (n == null) return null;
        // Clears the posted notifications so the next call cannot find this one again and return a
        // stale intent.
        nm.cancelAll();
        // Returns the intent saved inside the notification's PendingIntent, which is what tapping
        // the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    // Edit the profile (after the Google check) and change the password.
    @Test
    public void editProfileAndChangePassword() {
        signIn("102");
        saveProfile("Sari Dewi Lestari", "081299990002");
        assertEquals("Sari Dewi Lestari", backend.user("102", "name"));
        assertEquals("081299990002", backend.user("102", "phone"));
        // The backend is checked after each save, so a change that reaches the screen but not the
        // server fails here.
        changePassword("sari456");
        assertEquals("sari456", backend.user("102", "password"));
        // Restores the seeded name, phone and password, which later tests such as
        // editAccountChecksItsFields assert.
        saveProfile("Sari Dewi", "081234567002");
        changePassword("sari123");
    }

    // Rules: the form checks the name, phone and password before anything is sent.
    @Test
    public void editAccountChecksItsFields() {
        signIn("102");
        EditAccount edit = verifiedProfile();
        // Each row holds a name, a phone and the string resource name of the toast expected. The
        // empty form is rejected first, then a name with a digit, then a four-digit phone with a
        // valid name.
        String[][] cases = {{"", "", "EditAccountEmptyForm"}, {"S1", "", "ErrNameUnvalid"}, {"Sari", "0812", "ErrPhoneUnvalid"}};
        for (String[] c : cases) {
            type(edit, "ETName", c[0]);
            type(edit, "ETPhone", c[1]);
            tap(edit, "BTSaveEditAccount");
            // Resolves the expected message by resource name at run time, so the table can hold
            // plain names instead of R constants.
            assertEquals(edit.getString(edit.getResources().getIdentifier(c[2], "string", edit.getPackageName())), toast());
        }
        EditAccount pw = editAccount(2);
        // A password containing a hyphen, with the retype field still empty, is rejected as
        // invalid before any mismatch check.
        type(pw, "ETPassword", "ab-12");
        tap(pw, "BTSaveChangePassword");
        assertEquals(pw.getString(R.string.ErrPasswordInvalid), toast());
        // The retype differs from the password only in its last character, which yields the
        // mismatch message.
        type(pw, "ETRetypePassword", "abc124");
        type(pw, "ETPassword", "abc123");
        tap(pw, "BTSaveChangePassword");
        assertEquals(pw.getString(R.string.ErrPasswordMismatch), toast());
        // After all the rejected attempts, the backend still holds the seeded name and password.
        assertEquals("Sari Dewi", backend.user("102", "name"));
        assertEquals("sari123", backend.user("102", "password"));
    }

    // A session the replacement doesn't know (res_code 9) signs the user out.
    @Test
    public void unknownSessionSignsOut() {
        signIn("102");
        DatabaseHelper db = db();
        // Replaces the stored session with a value the backend never issued, so the next request
        // is answered with res_code 9.
        db.updateSettings("102", "stolen@example.com", "Sari Dewi");
        db.close();
        EditAccount edit = editAccount(2);
        type(edit, "ETPassword", "hacked1");
        type(edit, "ETRetypePassword", "hacked1");
        tap(edit, "BTSaveChangePassword");
        // Instead of reaching Account, the form starts Main, and the password on the server stays
        // as it was.
        assertEquals(Main.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertEquals("sari123", backend.user("102", "password"));
        // A user id of "0" in the local settings means no one is signed in.
        assertEquals("0", db().getSettings()[0]);

        // The same check on a second screen: Invoice also restarts at Main when the session is
        // unknown.
        db = db();
        db.updateSettings("102", "stolen@example.com", "Sari Dewi");
        db.close();
        Invoice invoice = start(Invoice.class, new Intent().putExtra("id_transaksi", "1001"));
        assertEquals(Main.class.getName(), nextStarted(invoice).getComponent().getClassName());
        assertEquals("0", db().getSettings()[0]);
    }

    // The inbox lists the messages and opens one.
    @Test
    public void inboxListsAndOpensAMessage() {
        signIn("101");
        backend.inboxMessage("Promo akhir tahun", "Diskon 30% untuk perjalanan");
        Inbox inbox = start(Inbox.class, new Intent());
        waitUntil(() -> rows(inbox, "LIInbox") > 0);
        // Reads the adapter's item for row 0 to get the code the detail URL must carry.
        Inbox.InboxItem first = (Inbox.InboxItem) ((AdapterView<?>) view(inbox, "LIInbox")).getItemAtPosition(0);
        assertEquals("Promo akhir tahun", first.title);
        tapRow(inbox, "LIInbox", 0);
        assertEquals(View.VISIBLE, view(inbox, "WVDetailInbox").getVisibility());
        // Opening a row shows the WebView and loads a URL whose id parameter is that message's
        // code.
        assertTrue(shadowOf((android.webkit.WebView) view(inbox, "WVDetailInbox")).getLastLoadedUrl().contains("id=" + first.code));
    }

    // History lists the orders; an active one is cancelled with a reason.
    @Test
    public void historyCancelsAnOrderWithAReason() {
        signIn("101");
        // Creates an active ride order on the backend, so the in-progress list has a row.
        String id = backend.rideOrder("101");
        History history = start(History.class, new Intent());
        // Both lists are filled asynchronously, so the wait covers the two before any row is
        // tapped.
        waitUntil(() -> rows(history, "LIOnProgress") > 0 && rows(history, "LICompleted") > 0);
        tapRow(history, "LIOnProgress", 0);
        // The row opens an options dialog. Its second item leads to the cancel-note dialog used
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog note = ShadowDialog.getLatestDialog();
        ((Spinner) note.findViewById(R.id.ETCancelNote)).setSelection(1);
        // The reason the backend must store is the entry at the same index 1 that was selected in
        // the spinner.
        String reason = history.getResources().getStringArray(R.array.ArrayReasonCancel)[1];
        note.findViewById(R.id.BTCancelOrder).performClick();
        // Waits for the backend to record status "9" for this order.
        waitUntil(() -> "9".equals(backend.order(id, "status")));
        assertEquals(reason, backend.order(id, "cancel_note"));
        waitUntil(() -> history.getString(R.string.OthersOrderCanceled).equals(toast()));
    }

    // The invoice of a finished ride; the driver is subscribed, rated and reviewed.
    @Test
    public void invoiceReviewsAndSubscribesTheDriver() {
        signIn("101");
        String id = backend.rideOrder("101");
        // Moves the order through accept, arrive and finish, so the invoice shows a completed ride
        // with a driver.
        for (String step : new String[]{"accept", "arrive", "finish"}) backend.driverStep(id, step);
        String driver = backend.order(id, "id_driver");
        Invoice invoice = start(Invoice.class, new Intent().putExtra("id_transaksi", id));
        waitUntil(() -> !text(invoice, "TVNamaDriver").isEmpty());
        tap(invoice, "IVSubscribe");
        // Tapping subscribe adds the driver's id to the local database, and existsRecord then
        // returns 1.
        assertEquals(1, db().existsRecord(driver));
        tap(invoice, "BTKirim");
        // Sending with no rating and no text is refused with the empty-review toast.
        assertEquals(invoice.getString(R.string.OthersReviewEmpty), toast());
        ((RatingBar) view(invoice, "RBRatingDriver")).setRating(4);
        type(invoice, "ETReviewDriver", "Ramah & 'tepat' waktu!");
        tap(invoice, "BTKirim");
        waitUntil(() -> "4".equals(backend.order(id, "rating_driver")));
        // The stored review has the ampersand, both quotes and the exclamation mark removed.
        // Removing the ampersand leaves the two spaces that surrounded it.
        assertEquals("Ramah  tepat waktu", backend.order(id, "review_driver"));
    }

    // The coupons for a service and fare are listed and one is picked.
    @Test
    public void couponIsPicked() {
        signIn("102");
        // For service type 2 and a fare of 20000, the backend returns exactly two coupons.
        KuponPromo coupons = start(KuponPromo.class, new Intent().putExtra("tipe_layanan", 2).putExtra("biaya", 20000));
        waitUntil(() -> rows(coupons, "LIKuponPromo") == 2);
        // Tapping the second row sets RESULT_OK with its code in kode_promo and finishes the
        // screen.
        tapRow(coupons, "LIKuponPromo", 1);
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        assertEquals("MOBIL15", shadowOf(coupons).getResultIntent().getStringExtra("kode_promo"));
        assertTrue(coupons.isFinishing());
    }

    // The points are shown.
    @Test
    public void pointsAreShown() {
        signIn("101");
        PoinRewards points = start(PoinRewards.class, new Intent());
        // The points label must begin with the backend's number followed by a space.
        waitUntil(() -> text(points, "TVPoin").startsWith(backend.user("101", "poin_reward") + " "));
    }

    // Top-up request, transactions and a withdrawal within the amount bounds.
    @Test
    public void walletTopUpTransactionsAndWithdraw() {
        signIn("102");
        SaldopayTopUp topUp = start(SaldopayTopUp.class, new Intent());
        tap(topUp, "IBTopUpNow");
        // Top-up starts an SMS intent whose body contains the user id.
        assertTrue(nextStarted(topUp).getStringExtra("sms_body").contains("102"));
        // Records the balance before the top-up, because withdraw bounds are derived from it.
        int before = Integer.parseInt(backend.user("102", "saldo_aktif"));
        backend.topUp("102", 50000);
        SaldopayWithdraw withdraw = start(SaldopayWithdraw.class, new Intent());
        // The withdraw screen's maxNominal must equal the balance after the 50000 top-up.
        waitUntil(() -> withdraw.maxNominal == before + 50000);
        tap(withdraw, "BTWithdrawNow");
        // With no account number, password or amount, the form is rejected before any range check.
        assertEquals(withdraw.getString(R.string.WithdrawDialogEmptyForm), toast());
        type(withdraw, "ETRekening", "1234567890");
        type(withdraw, "ETPassword", "sari123");
        // 9999 sits just below the accepted range and the balance plus 50001 just above it. Both
        // give the same invalid-amount toast.
        for (int amount : new int[]{9999, before + 50001}) {
            type(withdraw, "ETNominal", String.valueOf(amount));
            tap(withdraw, "BTWithdrawNow");
            assertEquals(withdraw.getString(R.string.WithdrawDialogNominalInvalid), toast());
        }
        type(withdraw, "ETNominal", "50000");
        tap(withdraw, "BTWithdrawNow");
        Intent mutasi = nextStarted(withdraw);
        assertEquals(SaldopayMutasi.class.getName(), mutasi.getComponent().getClassName());
        // Withdrawing the 50000 that was topped up brings the backend balance back to its starting
        // value.
        assertEquals(String.valueOf(before), backend.user("102", "saldo_aktif"));
        SaldopayMutasi list = start(SaldopayMutasi.class, mutasi);
        // The transaction list holds at least the top-up and the withdrawal.
        waitUntil(() -> rows(list, "LIMutasi") >= 2);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    // A place is saved, listed and deleted.
    @Test
    public void savedPlacesAreSavedListedAndDeleted() {
        signIn("101");
        SavedLocation places = start(SavedLocation.class, new Intent());
        tap(places, "ETLocation");
        // Tapping the location field starts ChooseLocation for a result. The following
        // getNextStartedActivity drains the same start from the plain queue.
        Intent pick = shadowOf(places).getNextStartedActivityForResult().intent;
        shadowOf(places).getNextStartedActivity();
        assertEquals(ChooseLocation.class.getName(), pick.getComponent().getClassName());
        // Returns a picked address and coordinates as ChooseLocation would.
        shadowOf(places).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", "Jl. Teuku Umar No. 88")
                .putExtra("latitude", -8.676).putExtra("longitude", 115.205));
        type(places, "ETName", "Kantor");
        type(places, "ETDetailLocation", "lantai 2");
        tap(places, "BTSave");
        // After saving, the list holds exactly the one new place, with the given name.
        assertEquals(1, rows(places, "LILocation"));
        assertEquals("Kantor", ((TextView) row(places, "LILocation", 0).findViewById(R.id.TVNama)).getText().toString());
        row(places, "LILocation", 0).findViewById(R.id.IVHapus).performClick();
        // Deleting asks for confirmation, and the row goes away only after the positive button.
        confirm();
        assertEquals(0, rows(places, "LILocation"));
    }

    // Subscribed drivers are listed and one is unsubscribed.
    @Test
    public void subscribedDriversListedAndOneUnsubscribed() {
        signIn("101");
        DatabaseHelper db = db();
        // Puts two driver ids into the local subscription table, so the list has two rows.
        db.addIfAbsent("7");
        db.addIfAbsent("8");
        db.close();
        DriverSubscribe drivers = start(DriverSubscribe.class, new Intent());
        waitUntil(() -> rows(drivers, "LIDriver") == 2);
        row(drivers, "LIDriver", 0).findViewById(R.id.IVSubscribe).performClick();
        confirm();
        assertEquals(1, rows(drivers, "LIDriver"));
        // Unsubscribing removes the driver from the local database as well as from the list.
        assertEquals(1, db().getRecentRecords().length);
    }

    // Order-status, promo and chat pushes become notifications; others' and unmarked pushes are ignored.
    @Test
    public void pushesShowTheirNotifications() {
        signIn("101");
        String id = backend.rideOrder("101");
        // An accept step's push opens OrderOnProcess for that transaction.
        Intent taken = openedByPush(backend.driverStep(id, "accept"));
        assertEquals(OrderOnProcess.class.getName(), taken.getComponent().getClassName());
        assertEquals(id, taken.getStringExtra("id_transaksi"));
        // A chat push's notification opens with open_chat set to 1.
        assertEquals(1, openedByPush(backend.driverStep(id, "chat")).getIntExtra("open_chat", 0));
        Map<String, String> promo = backend.inboxMessage("Promo", "Hemat 10%");
        // A promo push carries the inbox id in id_transaction, and its notification passes that id
        // as id_inbox.
        assertEquals(Integer.parseInt(promo.get("id_transaction")), openedByPush(promo).getIntExtra("id_inbox", 0));
        Map<String, String> cancel = backend.driverStep(id, "cancel");
        Map<String, String> other = new HashMap<>(cancel);
        // The same cancel push addressed to another user posts no notification.
        other.put("id_user_transaction", "102");
        assertNull(openedByPush(other));
        Map<String, String> unmarked = new HashMap<>(cancel);
        // A push with a different token_fcm is also ignored.
        unmarked.put("token_fcm", "x12345:abc");
        assertNull(openedByPush(unmarked));
        // The unchanged cancel push still posts a notification opening OrderOnProcess, so the two
        // pushes before it were dropped for their changed field only.
        assertEquals(OrderOnProcess.class.getName(), openedByPush(cancel).getComponent().getClassName());
    }
}
