/*
 * Runs the entry and account flows against the shared backend replacement: language choice and
 * location permission on Main, routing to SignIn or Home, crash reporting, sign-in by password and
 * Google, version prompts, registration and its checks, Home's menus, Account's items,
 * stored-language labels, sign-out and stale sessions. Each test prepares local state through the
 * database and Robolectric shadows, opens a screen, acts on views found by resource name, then
 * waits for the next screen or for backend state. The helpers at the end wrap database access in
 * open and close, fake a location fix, answer the Google chooser with an unsigned ID token, and
 * collect started screens.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.handlers.DatabaseHelper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EntryAccountTest extends AppTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test // The picked language is stored and in force, then location permission is asked
    public void pickedLanguageIsStoredAndInForce() {
        Main main = start(Main.class, new Intent());
        // Picks the first entry of the language dialog Main shows on a fresh start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The counter stored after the choice is 1, and the string below shows the first language
        // is now in force.
        assertEquals(1, db(DatabaseHelper::getCounterValue).intValue());
        assertEquals("Ya", main.getString(R.string.DialogPositiveBT));
        // After the language choice, Main asks for fine location as the first requested
        // permission.
        assertEquals(FINE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test // A denied permission asks again after the rationale; location services off asks to turn them on
    public void locationPermissionAndServicesDialogs() {
        // Language 2 is English, so Main skips the language dialog and goes straight to
        // permissions.
        language("2");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, a granted permission leads to the turn-on-location dialog
        // instead of going on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Main main = start(Main.class, new Intent());
        PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        // Request code 1 is denied while a rationale should be shown, which produces the
        // explanation dialog.
        main.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.MainDialogReqPermissionLocation), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button on the rationale makes a new permission request, not the
        // original one.
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Granted, but with the providers still off, so the activate-GPS dialog appears, and
        // pressing its negative button finishes Main.
        main.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.MainDialogActivateGPS), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test // Main opens SignIn when signed out and Home when signed in
    public void mainOpensSignInOrHome() {
        // Gives Main English, the permission and a location fix, so it can go on to its routing.
        phoneWithFix();
        opened(start(Main.class, new Intent()), SignIn.class);
        signIn("101");
        // Home is started with first_start set to 1 when Main routes a signed-in user.
        assertEquals(1, opened(start(Main.class, new Intent()), Home.class).getIntExtra("first_start", 0));
    }

    @Test // Main started with a crash's Error extra sends the text to the error report, then goes on
    public void crashTextReachesTheErrorReport() {
        String crash = "java.lang.IllegalStateException: j1 crash\n\tat com.lordedor.indojek.Home.onCreate(Home.java:1)";
        // Main still goes on to SignIn after sending the crash text.
        opened(start(Main.class, new Intent().putExtra("Error", crash)), SignIn.class);
        assertTrue(backend.errors().contains(crash));
    }

    @Test // Sign in with phone and password stores the session and opens Home
    public void signInWithPhoneAndPassword() {
        SignIn s = signInScreen();
        type(s, "ETUsername", "081234567001");
        type(s, "ETPassword", "budi123");
        view(s, "BTSignIn").performClick();
        assertEquals(1, opened(s, Home.class).getIntExtra("first_start", 0));
        // getSettings returns the user id at index 0 and the session token at index 1.
        String[] session = db(DatabaseHelper::getSettings);
        assertEquals("101", session[0]);
        // The tokens field is space-separated, and padding both sides with spaces matches whole
        // tokens only. With tokens "ab cd", " ab cd " contains " cd " but not " c ".
        assertTrue((" " + backend.user("101", "tokens") + " ").contains(" " + session[1] + " "));
    }

    @Test // rule: empty fields, a wrong password and a server that doesn't answer do not sign in
    public void signInRejectsEmptyFieldsWrongPasswordAndNoServer() {
        SignIn s = signInScreen();
        view(s, "BTSignIn").performClick();
        // Empty fields are rejected locally with a toast, before any request.
        assertEquals(s.getString(R.string.SignInFieldEmpty), ShadowToast.getTextOfLatestToast());
        type(s, "ETUsername", "sari.dewi@example.com");
        type(s, "ETPassword", "wrong1");
        view(s, "BTSignIn").performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's wrong-credentials message is shown word for word in a dialog.
        assertEquals("Wrong phone number/e-mail or password", message());
        // A silent backend makes the request fail, which must show the connection-unavailable
        // toast. The finally block restores the backend for the other tests.
        backend.silent(true);
        try {
            type(s, "ETPassword", "sari123");
            view(s, "BTSignIn").performClick();
            waitUntil(() -> s.getString(R.string.ErrConnectionUnavailable).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.silent(false);
        }
        // None of the three attempts stored a session.
        assertEquals("0", db(DatabaseHelper::getSettings)[0]);
    }

    @Test // Google sign-in of a known e-mail opens Home; sign-up with a new e-mail goes to SignUp
    public void googleSignInAndNewEmailGoesToSignUp() {
        SignIn s = signInScreen();
        view(s, "BTGoogleSignIn").performClick();
        // Answers the account chooser that the button opened with a known e-mail, which signs in
        // and opens Home.
        google(s, "budi.santoso@example.com");
        opened(s, Home.class);
        assertEquals("101", db(DatabaseHelper::getSettings)[0]);

        SignIn t = signInScreen();
        view(t, "TVSignUp").performClick();
        // An e-mail the backend doesn't know leads to SignUp with that e-mail and a non-empty
        // token as extras.
        google(t, "made.j1@example.com");
        Intent signUp = opened(t, SignUp.class);
        assertEquals("made.j1@example.com", signUp.getStringExtra("current_email"));
        assertTrue(signUp.getStringExtra("fid_token").length() > 0);
    }

    @Test // A newer version prompts an update on SignIn and Home; Home stores the settings
    public void versionCheckPromptsAndSettingsAreStored() {
        // The backend reports version 80, which must make both screens prompt for an update. The
        // finally block puts back 79 for the other tests.
        backend.setVersion(80);
        try {
            SignIn s = signInScreen();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(s.getString(R.string.DialogAppNeedUpdate), message());
            // Clears the recorded dialogs so the wait below sees only Home's prompt.
            ShadowAlertDialog.reset();
            signIn("101");
            start(Home.class, new Intent().putExtra("first_start", 1));
            // The wait also covers the settings Home stores under key "1000", which stay "0" until
            // the reply is saved.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !db(d -> d.getValue("1000")).equals("0"));
            assertEquals(s.getString(R.string.DialogAppNeedUpdate), message());
            assertTrue(db(d -> d.getValue("1000")).contains("data_form_promo"));
        } finally {
            backend.setVersion(79);
        }
    }

    @Test // The privacy page opens, and registering makes an account that is signed in
    public void registerAnAccount() {
        SignUp s = signUpScreen("ayu.j1@example.com");
        view(s, "TVTos").performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        // The terms link opens a dialog whose WebView loads the privacy page.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.WVKonten)).getLastLoadedUrl().endsWith("/kebijakan_privasi.html"));
        page.findViewById(R.id.BTBack).performClick();
        // With terms accepted, fillSignUp taps twice, and the form is sent once the FCM token is
        // there.
        fillSignUp(s, "Ayu Lestari", "ayu123", "ayu123", "081299990101", true);
        opened(s, Home.class);
        String id = backend.user("ayu.j1@example.com", "id_user");
        assertEquals("ayu123", backend.user("081299990101", "password"));
        // The new account's backend id is the one stored as the local session.
        assertEquals(id, db(DatabaseHelper::getSettings)[0]);
    }

    @Test // rule: the sign-up form's checks, in the order the code makes them
    public void signUpChecksItsFields() {
        SignUp s = signUpScreen("rule.j1@example.com");
        // Each row changes one field from a valid form and expects the next check's message. The
        // checks run in this order: empty field, mismatch, short phone, short password, name with
        // a digit, and unticked terms last.
        String[][] cases = {
                {"", "abc123", "abc123", "081299990109", "ErrFormEmpty"},
                {"Wayan", "abc123", "abc124", "081299990109", "ErrPasswordMismatch"},
                {"Wayan", "abc123", "abc123", "0812", "ErrPhoneUnvalid"},
                {"Wayan", "ab1", "ab1", "081299990109", "ErrPasswordInvalid"},
                {"W 1", "abc123", "abc123", "081299990109", "ErrNameUnvalid"},
                {"Wayan", "abc123", "abc123", "081299990109", "ErrTOSAgrement"}};
        for (String[] c : cases) {
            fillSignUp(s, c[0], c[1], c[2], c[3], false);
            int id = s.getResources().getIdentifier(c[4], "string", s.getPackageName());
            // The resource name is the assertion message, so a failure names the check that didn't
            // fire.
            assertEquals(c[4], s.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No account was created for the e-mail after all the rejected submissions.
        assertEquals(null, backend.user("rule.j1@example.com", "id_user"));
    }

    @Test // Balance, points, promo slides, the six services and the bottom menu
    public void homeShowsBalancePointsSlidesAndOpensScreens() {
        signIn("101");
        Home first = start(Home.class, new Intent().putExtra("first_start", 1));
        // Builds the expected labels from backend values with dotted thousands, as Home shows
        // them.
        String balance = "Rp. " + dotted(backend.user("101", "saldo_aktif")), points = dotted(backend.user("101", "poin_reward")) + " Poin";
        // The settings key "1000" also fills during the first start, so the wait covers both
        // before the points are read.
        waitUntil(() -> first.walletText.getText().toString().equals(balance) && !db(d -> d.getValue("1000")).equals("0"));
        assertEquals(points, first.poinText.getText().toString());
        Home home = start(Home.class, new Intent());
        waitUntil(() -> ((ViewPager) view(home, "pager")).getAdapter() != null);
        assertTrue(((ViewPager) view(home, "pager")).getAdapter().getCount() > 0);

        AdapterView<?> grid = (AdapterView<?>) view(home, "GRMenu");
        // Grid positions 0 to 5 open the six services in this order. The item id passed equals the
        // position.
        Class<?>[] services = {ServiceRide.class, ServiceCar.class, ServiceSend.class, ServiceFood.class, ServiceMart.class, ServiceRent.class};
        for (int i = 0; i < services.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            opened(home, services[i]);
        }
        // The three bottom buttons and the two balance labels are paired by index with the screens
        // they must open.
        String[] ids = {"BTouchB", "BTouchC", "BTouchD", "TVWallet", "TVPoin"};
        Class<?>[] screens = {History.class, Inbox.class, Account.class, SaldopayMutasi.class, PoinRewards.class};
        for (int i = 0; i < ids.length; i++) {
            view(home, ids[i]).performClick();
            opened(home, screens[i]);
        }
    }

    @Test // Account's profile, language, connection mode, cache, share, contact and store links
    public void accountItemsDoWhatTheySay() throws Exception {
        signIn("101");
        Account a = start(Account.class, new Intent());
        assertEquals("Budi Santoso", text(a, "TVNamaUser"));
        // Choosing the first language sets the stored counter to 1 and restarts Account.
        click(a, "TVChangeLanguage");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, db(DatabaseHelper::getCounterValue).intValue());
        opened(a, Account.class);
        // The first entry of the connection dialog turns the slow-connection mode on.
        click(a, "TVSlowConnection");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(db(DatabaseHelper::isEnabled));
        // Creates a file in the app's files directory, which clearing the cache must delete.
        File cached = new File(a.getFilesDir(), "j1.cache");
        assertTrue(cached.createNewFile());
        click(a, "TVClearCache");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        click(a, "TVShareReferral");
        // Sharing starts a chooser, and the shared text inside its EXTRA_INTENT contains the user
        // id.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("101"));
        click(a, "TVFeedback");
        // The fourth feedback entry composes an e-mail of type message/rfc822.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        click(a, "TVRate");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        click(a, "TVEditAccount");
        // Edit account opens EditAccount in mode 1, the profile form.
        assertEquals(1, opened(a, EditAccount.class).getIntExtra("mode", 0));
    }

    @Test // rule: a screen's own labels are in the stored language, Indonesian here, when the phone is in English
    public void screensShowTheStoredLanguage() {
        signIn("101");
        // Language 1 is stored, while the device locale below is English.
        language("1");
        Object[][] labels = {
            {Home.class, "TVB", "Riwayat"}, {Account.class, "TVChangeLanguage", "Pilih Bahasa"},
            {SignIn.class, "BTSignIn", "Masuk"}, {SignUp.class, "ETName", "Nama"},
            {Inbox.class, "TVB", "Riwayat"}, {History.class, "BTOnProgress", "Dalam Proses"},
            {PoinRewards.class, "IBTukarPoin", "Tukar Poin"}, {SaldopayMutasi.class, "TVTopUp", "Isi Ulang Saldo"},
            {SaldopayTopUp.class, "IBTopUpNow", "Isi Ulang Saldo"}, {SaldopayWithdraw.class, "ETRekening", "Nomor rekening"},
            {SavedLocation.class, "BTSave", "Simpan"}, {ServiceRide.class, "ETAskTo", "Tujuan"},
            {ServiceCar.class, "ETAskTo", "Tujuan"}, {ServiceSend.class, "TVTitleAskTo", "Mau ke mana?"},
            {ServiceFood.class, "TVPopuler", "Populer"}, {ServiceMart.class, "ETSearch", "Cari"},
            {ServiceRent.class, "ETUserNote", "Catatan untuk driver"}, {ChooseMerchant.class, "ETSearchMerchant", "Cari"},
            {SearchMerchant.class, "BTMenu", "Produk"}, {ChooseMenu.class, "BTReviewOrder", "Lihat Pesanan"},
            {DetailMerchant.class, "BTReport", "Laporkan"}, {ChooseDestination.class, "ETUserNote", "Catatan untuk driver"},
            {OrderSaved.class, "BTDone", "Selesai"}, {OrderSavedAnimated.class, "TVWaitDriver", "Menunggu driver"},
            {Invoice.class, "TVLihatDetail", "Lihat rincian"}, {DetailOrder.class, "BTReport", "Laporkan"},
            {OrderOnProcess.class, "BTDetail", "Lihat Detail"},
        };
        for (Object[] label : labels) {
            // The device locale is reset to English before each screen, so an Indonesian label can
            // only come from the stored language setting.
            RuntimeEnvironment.setQualifiers("en-rUS");
            // Every screen gets the same extras, fid_token, detail and tipe_layanan, so the
            // screens that read them can start.
            TextView shown = (TextView) view(start((Class<? extends Activity>) label[0], new Intent().putExtra("fid_token", "t").putExtra("detail", "18000").putExtra("tipe_layanan", "1")), (String) label[1]);
            // Compares the text, or the hint when the text is empty, and names the screen class on
            // failure.
            assertEquals(label[0].toString(), label[2], (shown.getText().length() > 0 ? shown.getText() : shown.getHint()).toString());
        }
    }

    @Test // Sign out here, then sign out on all devices ends the session on the server too
    public void signOutHereAndOnAllDevices() throws Exception {
        signIn("102");
        Account a = start(Account.class, new Intent());
        click(a, "TVSignOut");
        press(DialogInterface.BUTTON_POSITIVE);
        opened(a, SignIn.class);
        assertEquals("0", db(DatabaseHelper::getSettings)[0]);

        // Creates a second account directly on the backend, so signing out on all devices can be
        // checked on a fresh user.
        String id = register("putu.j1@example.com", "081299990102");
        signIn(id);
        Account b = start(Account.class, new Intent());
        click(b, "TVSignOutAll");
        press(DialogInterface.BUTTON_POSITIVE);
        opened(b, SignIn.class);
        // Signing out on all devices empties that user's token list on the backend.
        assertEquals("", backend.user(id, "tokens"));
        assertEquals("0", db(DatabaseHelper::getSettings)[0]);
    }

    @Test // rule: a session the server no longer knows (res_code 9) is dropped and the app restarts at Main
    public void staleSessionIsDropped() {
        signIn("101");
        DatabaseHelper d = new DatabaseHelper(RuntimeEnvironment.getApplication());
        d.openDatabase();
        // Replaces the stored session with one the server doesn't know, so Home's first request
        // returns res_code 9.
        d.updateSettings("101", "stale@example.com", "Budi Santoso");
        d.close();
        Home home = start(Home.class, new Intent().putExtra("first_start", 1));
        opened(home, Main.class);
        // Home shows "Rp. -" for the balance once the session is rejected.
        waitUntil(() -> home.walletText.getText().toString().equals("Rp. -"));
        assertEquals("0", db(DatabaseHelper::getSettings)[0]);
    }

    // ---- helpers ----

    private static <T> T db(java.util.function.Function<DatabaseHelper, T> read) {
        // Copies the bundled database if it is missing, opens it, and closes it in the finally
        // block even when read throws.
        DatabaseHelper d = new DatabaseHelper(RuntimeEnvironment.getApplication());
        d.copyDatabaseIfMissing();
        d.openDatabase();
        try {
            return read.apply(d);
        } finally {
            d.close();
        }
    }

    private static void language(String code) {
        db(d -> {
            // Slot B holds the language code: 1 for Indonesian and 2 for English, as these tests
            // use it.
            d.setSlotB(code);
            return null;
        });
    }

    /** English, location permission granted and a fix near Denpasar. */
    private static void phoneWithFix() {
        language("2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(-8.65);
            l.setLongitude(115.216);
            // Stamps each fix with the current time and simulates it for both providers, so either
            // provider has a recent location.
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    private static SignIn signInScreen() {
        phoneWithFix();
        SignIn s = start(SignIn.class, new Intent());
        // The screen is ready once it has a server response and a non-zero latitude from the
        // simulated fix.
        waitUntil(() -> !s.serverResponse.isEmpty() && s.latitude != 0);
        return s;
    }

    private static SignUp signUpScreen(String email) {
        phoneWithFix();
        // SignUp receives the unsigned token and the e-mail, as a Google sign-up would pass them.
        return start(SignUp.class, new Intent().putExtra("fid_token", idToken(email)).putExtra("current_email", email));
    }

    private static void fillSignUp(SignUp s, String name, String password, String retype, String phone, boolean tos) {
        type(s, "ETName", name);
        type(s, "ETPassword", password);
        type(s, "ETRetypePassword", retype);
        type(s, "ETPhone", phone);
        ((CheckBox) view(s, "CBTos")).setChecked(tos);
        view(s, "BTSignUp").performClick();
        if (tos) { // the FCM token arrives after the first tap
            // Waits until the screen holds its pending FCM token, then taps again to send the
            // form.
            waitUntil(() -> !s.pendingToken.isEmpty());
            view(s, "BTSignUp").performClick();
        }
    }

    /** Picks the Google account on the account chooser the screen opened. */
    private static void google(Activity screen, String email) {
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns RESULT_OK with the picked e-mail to the chooser request the screen opened.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
    }

    /** An unsigned Google ID token naming the e-mail, as the sign-in service hands the app. */
    private static String idToken(String email) {
        // URL-safe Base64 with no padding or wrapping. The token is header, a dot, payload and a
        // trailing dot, with the signature part left empty.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    /** Registers an account on the replacement directly (as another phone would) and returns its id. */
    private static String register(String email, String phone) throws Exception {
        // The fields go in the query string, with the ID token URL-encoded.
        String query = "cmd=cjdft87rirgeoti&name=Putu&password=putu123&phone=" + phone + "&fid_token=" + URLEncoder.encode(idToken(email), "UTF-8");
        try (InputStream in = new URL(backend.address() + "/cbndg47idyridbhnueightand/androiduser81.php?" + query).openStream()) {
            // Reads the whole reply, so the backend has finished registering before the id is
            // looked up.
            in.readAllBytes();
        }
        return backend.user(email, "id_user");
    }

    /** Waits for the screen to start the given one (skipping other starts) and returns its intent. */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Drains every queued start on each poll and keeps the last one for the wanted screen,
            // so earlier starts of other screens don't stop the wait.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String dotted(String number) {
        // Formats with grouping commas, then swaps them for dots. For example, "1250000" becomes
        // "1,250,000" and then "1.250.000".
        return String.format(Locale.US, "%,d", Integer.parseInt(number)).replace(',', '.');
    }

    private static void click(Activity screen, String id) {
        // Fails with the id as the message when the view doesn't exist, rather than with a
        // NullPointerException.
        assertNotNull(id, view(screen, id));
        view(screen, id).performClick();
    }

    private static void press(int button) {
        // Clicks the given button of the most recent alert dialog, then idles the main looper so
        // the click's effects run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message text of the most recent alert dialog.
        return shadowOf(d).getMessage().toString();
    }
}
