/*
 * Runs one of many deferred actions chosen by an integer kind. Most of them apply a server reply
 * string to the activity passed as target: they parse its JSON, hide a loading view, show toasts
 * and start the next screen. The constructor only stores kind, target and payload; run switches on
 * kind and casts target and payload to the types that branch expects, so whoever creates the task
 * must pair them correctly. Longer branches live in private helpers that read the same three
 * fields. Other kinds complete TaskCompletionSource results, store App Check tokens and debug
 * secrets, set thread priority or forward callbacks.
 */
package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.DetailMerchant;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderSaved;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.PoinRewards;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;
import com.lordedor.indojek.SearchMerchant;
import com.lordedor.indojek.ServiceFood;
import com.lordedor.indojek.ServiceMart;
import com.lordedor.indojek.ServiceRent;
import com.lordedor.indojek.SignIn;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import push.IntentDispatcher;
import push.TaskResultProvider;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.handlers.MerchantTask;
import app.handlers.SearchMerchantItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import components.ObserverRegistry;

/**
 * Immutable command object; because it is a Runnable, whichever thread executes it runs the chosen
 * branch, and the branches that touch views or show toasts need the thread Android allows view
 * access on, which is the main thread.
 */
public final class ResponseTask implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 22 have their own case; every other value, negative
     * ones included, goes to fetchTaskResult.
     */
    public final int kind;
    /**
     * The object the branch acts on, usually an activity. Its runtime type must match the cast in
     * the chosen branch; the casts sit before the try blocks, so a mismatch throws a
     * ClassCastException out of run.
     */
    public final Object target;
    /**
     * Data for the branch: most often the raw response body string, otherwise a Typeface,
     * JobParameters, TaskCompletionSource, Runnable, Intent, result item or token object,
     * depending on kind.
     */
    public final Object payload;

    /**
     * Stores the three values without checking them; the only validation is the casts in run.
     */
    public ResponseTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Cases 9, 10, 11, 13, 15 to 17 and 19 to 22 delegate to private helpers that recast
        // target and payload themselves; the remaining cases are handled inline.
        switch (kind) {
            // Hands the loaded Typeface straight to the waiting callback; nothing else is touched.
            case 0:
                ((FontLoader.FontCallback) target).onFontLoaded((Typeface) payload);
                break;
            case 1:
                Account account = (Account) target;
                String accountResponse = (String) payload;
                try {
                    // The overlay is hidden before parsing, so a malformed reply, which throws
                    // into the empty catch below, still leaves the screen usable.
                    account.loadingOverlay.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(accountResponse);
                    // A reply without res_code is ignored. The code arrives as a string and is
                    // parsed, so a non-numeric code throws and is swallowed.
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        // Code 0 shows the server message; codes 1 and 9 wipe the stored settings
                        // and replace this screen with SignIn; any other code changes nothing
                        // visible.
                        if (resCode != 0) {
                            if (resCode == 1 || resCode == 9) {
                                // The database is opened, reset and closed around the single call,
                                // and finish removes Account so that back navigation from SignIn
                                // does not return to it.
                                account.database.openDatabase();
                                account.database.resetSettings();
                                account.database.close();
                                account.startActivity(new Intent(account, SignIn.class));
                                account.finish();
                            }
                        } else {
                            Toast.makeText(account, json.getString("res_message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 2:
                DetailMerchant detailMerchant = (DetailMerchant) target;
                String detailMerchantResponse = (String) payload;
                try {
                    // Hidden first for the same reason as in the other branches: parse failures
                    // below are swallowed and must not leave the dialog covering the screen.
                    detailMerchant.loadingDialog.setVisibility(View.GONE);
                    // An empty reply means no details; the screen keeps its initial contents apart
                    // from the hidden dialog.
                    if (!detailMerchantResponse.equals("")) {
                        JSONObject json = new JSONObject(detailMerchantResponse);
                        // phoneCache receives the merchant name, which is later written into the
                        // title view.
                        detailMerchant.phoneCache = json.getString("name");
                        detailMerchant.phoneNumber = json.getString("phone");
                        String latitudeStr = json.getString("latitude");
                        String longitudeStr = json.getString("longitude");
                        String addressStr = json.getString("alamat");
                        // Normalises a local number only when it is neither empty nor the literal
                        // text null, so charAt(0) never runs on an empty string; for example 08123
                        // becomes +628123, while a number not starting with 0 is kept as is.
                        if (!(detailMerchant.phoneNumber.equals("") || detailMerchant.phoneNumber.equals("null"))) {
                            if (detailMerchant.phoneNumber.charAt(0) == '0') {
                                detailMerchant.phoneNumber = "+62" + detailMerchant.phoneNumber.substring(1);
                            }
                        }
                        // All fourteen opening and closing values are parsed before any view is
                        // updated, so a single non-numeric field aborts the whole branch and
                        // leaves name, address, map and hours unchanged.
                        int senTimeStart = Integer.parseInt(json.getString("tp1a"));
                        int senTimeEnd = Integer.parseInt(json.getString("tp1b"));
                        int selTimeStart = Integer.parseInt(json.getString("tp2a"));
                        int selTimeEnd = Integer.parseInt(json.getString("tp2b"));
                        int rabTimeStart = Integer.parseInt(json.getString("tp3a"));
                        int rabTimeEnd = Integer.parseInt(json.getString("tp3b"));
                        int kamTimeStart = Integer.parseInt(json.getString("tp4a"));
                        int kamTimeEnd = Integer.parseInt(json.getString("tp4b"));
                        int jumTimeStart = Integer.parseInt(json.getString("tp5a"));
                        int jumTimeEnd = Integer.parseInt(json.getString("tp5b"));
                        int sabTimeStart = Integer.parseInt(json.getString("tp6a"));
                        int sabTimeEnd = Integer.parseInt(json.getString("tp6b"));
                        int mingTimeStart = Integer.parseInt(json.getString("tp7a"));
                        int mingTimeEnd = Integer.parseInt(json.getString("tp7b"));
                        detailMerchant.merchantNameText.setText(detailMerchant.phoneCache);
                        detailMerchant.addressText.setText(addressStr);
                        // Coordinates arrive as integers scaled by one million: a latitude string
                        // of -6200000 gives -6.2. A decimal string makes parseInt throw, which
                        // stops the branch after name and address were already set.
                        double latitude = Integer.parseInt(latitudeStr) / 1e6;
                        double longitude = Integer.parseInt(longitudeStr) / 1e6;
                        // The marker and camera move happen once the map callback is available:
                        // here, or in onMapReady when this response comes first.
                        detailMerchant.merchantLocation = new LatLng(latitude, longitude);
                        if (detailMerchant.mapCallback != null) {
                            detailMerchant.showMerchantOnMap();
                        }
                        // Builds an HTML table with one row per day, Monday first. A day whose
                        // start and end are both 0 is shown as closed; any other pair is shown as
                        // start s/d end, formatted by DetailMerchant.formatTime.
                        String timeInfo;
                        // languageId 2 selects English day names with CLOSED; every other value
                        // gets the Indonesian names with TUTUP.
                        if (detailMerchant.languageId.equals("2")) {
                            timeInfo = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='0' cellspacing='1'>";
                            // Only a pair of two zeros counts as closed; start 0 with a non-zero
                            // end still prints both times.
                            if (senTimeStart == 0 && senTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>MONDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>MONDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(senTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(senTimeEnd) + "</td></tr>";
                            }
                            if (selTimeStart == 0 && selTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>TUESDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>TUESDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(selTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(selTimeEnd) + "</td></tr>";
                            }
                            if (rabTimeStart == 0 && rabTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>WEDNESDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>WEDNESDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(rabTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(rabTimeEnd) + "</td></tr>";
                            }
                            if (kamTimeStart == 0 && kamTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>THURSDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>THURSDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(kamTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(kamTimeEnd) + "</td></tr>";
                            }
                            if (jumTimeStart == 0 && jumTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>FRIDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>FRIDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(jumTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(jumTimeEnd) + "</td></tr>";
                            }
                            if (sabTimeStart == 0 && sabTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SATURDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SATURDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(sabTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(sabTimeEnd) + "</td></tr>";
                            }
                            if (mingTimeStart == 0 && mingTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SUNDAY</td><td valign='top'>:</td><td>CLOSED</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SUNDAY</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(mingTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(mingTimeEnd) + "</td></tr>";
                            }
                        } else {
                            timeInfo = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='0' cellspacing='1'>";
                            if (senTimeStart == 0 && senTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SENIN</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SENIN</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(senTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(senTimeEnd) + "</td></tr>";
                            }
                            if (selTimeStart == 0 && selTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SELASA</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SELASA</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(selTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(selTimeEnd) + "</td></tr>";
                            }
                            if (rabTimeStart == 0 && rabTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>RABU</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>RABU</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(rabTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(rabTimeEnd) + "</td></tr>";
                            }
                            if (kamTimeStart == 0 && kamTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>KAMIS</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>KAMIS</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(kamTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(kamTimeEnd) + "</td></tr>";
                            }
                            if (jumTimeStart == 0 && jumTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>JUM'AT</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>JUM'AT</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(jumTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(jumTimeEnd) + "</td></tr>";
                            }
                            if (sabTimeStart == 0 && sabTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SABTU</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>SABTU</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(sabTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(sabTimeEnd) + "</td></tr>";
                            }
                            if (mingTimeStart == 0 && mingTimeEnd == 0) {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>MINGGU</td><td valign='top'>:</td><td>TUTUP</td></tr>";
                            } else {
                                timeInfo += "<tr><td valign='top' style='white-space: nowrap'>MINGGU</td><td valign='top'>:</td><td>" +
                                        DetailMerchant.formatTime(mingTimeStart) + " s/d " +
                                        DetailMerchant.formatTime(mingTimeEnd) + "</td></tr>";
                            }
                        }
                        // The closing tags are appended once, after whichever language branch ran.
                        timeInfo += "</table></body></html>";
                        // The table is loaded as inline HTML text with an empty base URL and UTF-8
                        // encoding, replacing whatever the view showed before.
                        detailMerchant.openingHoursView.loadDataWithBaseURL("", timeInfo, "text/html", "UTF-8", "");
                    }
                } catch (Exception ignored) {
                }
                break;
            case 3:
                EditAccount editAccount = (EditAccount) target;
                String editAccountResponse = (String) payload;
                try {
                    // Hidden before parsing so that a swallowed parse error still leaves the form
                    // usable.
                    editAccount.loadingOverlay.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(editAccountResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        Intent intent;
                        // 0 shows the message only; 1 confirms the edit, saves the edited id,
                        // token and name locally and returns to Account; 8 shows the message in an
                        // error dialog; 9 clears the stored settings and goes to Main. Unlisted
                        // codes change nothing.
                        switch (resCode) {
                            case 0:
                                Toast.makeText(editAccount, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                Toast.makeText(editAccount, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                // The local settings are written only after the server accepted
                                // the change, using the values EditAccount already holds, so the
                                // local copy matches what was sent.
                                editAccount.dbHelper.openDatabase();
                                editAccount.dbHelper.updateSettings(editAccount.userId, editAccount.userToken, editAccount.userName);
                                editAccount.dbHelper.close();
                                intent = new Intent(editAccount, Account.class);
                                editAccount.startActivity(intent);
                                editAccount.finish();
                                break;
                            case 8:
                                editAccount.showErrorDialog(json.getString("res_message"));
                                break;
                            case 9:
                                editAccount.dbHelper.openDatabase();
                                editAccount.dbHelper.resetSettings();
                                editAccount.dbHelper.close();
                                Toast.makeText(editAccount, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                intent = new Intent(editAccount, Main.class);
                                editAccount.startActivity(intent);
                                editAccount.finish();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 4:
                Invoice invoice = (Invoice) target;
                String invoiceResponse = (String) payload;
                try {
                    // Hidden first, as in the other branches, so a malformed reply does not leave
                    // the dialog up.
                    invoice.loadingDialog.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(invoiceResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        Intent intent;
                        // 0 shows the message; 1 shows it and calls returnToHome; 9 overwrites the
                        // stored settings with three zero strings, shows the message and goes to
                        // Main. Other codes only hide the dialog.
                        switch (resCode) {
                            case 0:
                                Toast.makeText(invoice, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                Toast.makeText(invoice, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                invoice.returnToHome();
                                break;
                            case 9:
                                invoice.dbHelper.openDatabase();
                                invoice.dbHelper.updateSettings("0", "0", "0");
                                invoice.dbHelper.close();
                                Toast.makeText(invoice, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                intent = new Intent(invoice, Main.class);
                                invoice.startActivity(intent);
                                invoice.finish();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 5:
                OrderSavedAnimated orderSavedAnimated = (OrderSavedAnimated) target;
                String orderSavedResponse = (String) payload;
                try {
                    // Hidden before parsing, like the other reply branches.
                    orderSavedAnimated.loadingDialog.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(orderSavedResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        Intent intent;
                        // res_code 0 reports the order's state through an optional status field;
                        // res_code 1 is a cancellation. Other codes leave the screen as it is.
                        switch (resCode) {
                            case 0:
                                // Statuses 1, 2 and 7 open the in-process screen; status 8 shows
                                // the message, stops the pending timeout and goes Home. Any other
                                // status does nothing, so the screen keeps waiting.
                                if (json.has("status")) {
                                    int statusCode = Integer.parseInt(json.getString("status"));
                                    switch (statusCode) {
                                        case 1:
                                        case 2:
                                        case 7:
                                            orderSavedAnimated.openOrderOnProcess();
                                            break;
                                        case 8:
                                            Toast.makeText(orderSavedAnimated, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                            // The timeout task is removed before leaving so it
                                            // cannot fire against a finished activity; any failure
                                            // here is ignored so that the navigation below still
                                            // happens.
                                            try {
                                                orderSavedAnimated.handler.removeCallbacks(orderSavedAnimated.timeoutTask);
                                            } catch (Exception ignored2) {
                                            }
                                            intent = new Intent(orderSavedAnimated, Home.class);
                                            orderSavedAnimated.startActivity(intent);
                                            orderSavedAnimated.finish();
                                            break;
                                    }
                                } else {
                                    Toast.makeText(orderSavedAnimated, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                // Cancellation shows the app's own string in a short toast rather
                                // than the server message, then stops the timeout and returns Home
                                // the same way status 8 does.
                                Toast.makeText(orderSavedAnimated, orderSavedAnimated.getResources().getString(R.string.OthersOrderCanceled), Toast.LENGTH_SHORT).show();
                                try {
                                    orderSavedAnimated.handler.removeCallbacks(orderSavedAnimated.timeoutTask);
                                } catch (Exception ignored2) {
                                }
                                intent = new Intent(orderSavedAnimated, Home.class);
                                orderSavedAnimated.startActivity(intent);
                                orderSavedAnimated.finish();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 6:
                // Only findViewById and the Context role for the toast are used, so the activity
                // is held through its base type.
                androidx.appcompat.app.AppCompatActivity poinRewards = (PoinRewards) target;
                String poinRewardsResponse = (String) payload;
                try {
                    // The view is looked up before parsing; if the reply is malformed nothing is
                    // written into it.
                    TextView tvPoin = poinRewards.findViewById(R.id.TVPoin);
                    JSONObject json = new JSONObject(poinRewardsResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        // Only code 1 carries a point count; every other code shows 0 Poin
                        // together with the server message.
                        if (resCode == 1) {
                            int point = Integer.parseInt(json.getString("poin_reward"));
                            // Groups digits with dots: 1234567 formatted with Locale.US gives
                            // 1,234,567, and swapping commas for dots yields 1.234.567 Poin.
                            // Fixing Locale.US guarantees commas are there to swap whatever the
                            // device locale is.
                            String str = String.format(Locale.US, "%,d", point).replace(',', '.') + " Poin";
                            tvPoin.setText(str);
                        } else {
                            tvPoin.setText("0 Poin");
                            Toast.makeText(poinRewards, json.getString("res_message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 7:
                SaldopayMutasi saldopayMutasi = (SaldopayMutasi) target;
                String saldopayMutasiResponse = (String) payload;
                try {
                    JSONObject json = new JSONObject(saldopayMutasiResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        // Same contract as the points screen: code 1 carries the balance, any
                        // other code shows Rp 0 together with the server message.
                        if (resCode == 1) {
                            // saldo_aktif must fit an int; a decimal or larger value throws and
                            // leaves the previous text in place.
                            int saldo = Integer.parseInt(json.getString("saldo_aktif"));
                            // For 250000 the inner format gives 250,000, the swap gives 250.000,
                            // and the result is Rp 250.000.
                            String str = String.format("Rp %s", String.format(Locale.US, "%,d", saldo).replace(',', '.'));
                            saldopayMutasi.walletText.setText(str);
                        } else {
                            saldopayMutasi.walletText.setText("Rp 0");
                            Toast.makeText(saldopayMutasi, json.getString("res_message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 8:
                SaldopayWithdraw saldopayWithdraw = (SaldopayWithdraw) target;
                String saldopayWithdrawResponse = (String) payload;
                try {
                    // Hidden before parsing so a swallowed failure does not block the screen.
                    saldopayWithdraw.loadingDialog.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(saldopayWithdrawResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        Intent intent;
                        // 0 shows the message; 1 opens the balance history screen with the server
                        // message attached and closes this one; 9 clears the stored settings and
                        // goes to SignIn without a toast. Other codes do nothing.
                        switch (resCode) {
                            case 0:
                                Toast.makeText(saldopayWithdraw, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                intent = new Intent(saldopayWithdraw, SaldopayMutasi.class);
                                // The server message is passed on as the res_message extra of the
                                // next screen's Intent, not shown here.
                                intent.putExtra("res_message", json.getString("res_message"));
                                saldopayWithdraw.startActivity(intent);
                                saldopayWithdraw.finish();
                                break;
                            case 9:
                                saldopayWithdraw.dbHelper.openDatabase();
                                saldopayWithdraw.dbHelper.resetSettings();
                                saldopayWithdraw.dbHelper.close();
                                intent = new Intent(saldopayWithdraw, SignIn.class);
                                saldopayWithdraw.startActivity(intent);
                                saldopayWithdraw.finish();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 9:
                // Rebuilds the merchant search list from the reply; see applyMerchantList.
                applyMerchantList();
                break;
            case 10:
                // Kinds 10 and 11 share one reply format and differ only in the activity and
                // database helper they write through.
                saveFoodSettings();
                break;
            case 11:
                saveMartSettings();
                break;
            case 12:
                ServiceRent serviceRent = (ServiceRent) target;
                String serviceRentResponse = (String) payload;
                try {
                    // Hidden before parsing; unlike the other branches, a failure here is reported
                    // to the user below.
                    serviceRent.loadingLayout.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(serviceRentResponse);
                    if (json.has("res_code")) {
                        int resCode = Integer.parseInt(json.getString("res_code"));
                        Intent intent;
                        // 0 shows the message; 1 opens OrderSaved; 9 clears the stored settings,
                        // shows the message and goes to Main. Other codes only hide the loading
                        // layout.
                        switch (resCode) {
                            case 0:
                                Toast.makeText(serviceRent, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                intent = new Intent(serviceRent, OrderSaved.class);
                                serviceRent.startActivity(intent);
                                // finishAffinity closes this activity and the ones below it in the
                                // same task, so back from OrderSaved does not lead to the order
                                // form.
                                serviceRent.finishAffinity();
                                break;
                            case 9:
                                serviceRent.database.openDatabase();
                                serviceRent.database.resetSettings();
                                serviceRent.database.close();
                                Toast.makeText(serviceRent, json.getString("res_message"), Toast.LENGTH_LONG).show();
                                intent = new Intent(serviceRent, Main.class);
                                serviceRent.startActivity(intent);
                                serviceRent.finish();
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in this branch, a malformed reply included, is shown as an
                    // unavailable connection instead of being silently ignored.
                    Toast.makeText(serviceRent, serviceRent.getResources().getString(R.string.ErrConnectionUnavailable), Toast.LENGTH_LONG).show();
                }
                break;
            case 13:
                handleSignInResponse();
                break;
            case 14:
                JobService jobService = (JobInfoSchedulerService) target;
                JobParameters parameters = (JobParameters) payload;
                // Passing false tells JobScheduler the job completed and need not be rescheduled.
                jobService.jobFinished(parameters, false);
                break;
            case 15:
                provideDebugSecret();
                break;
            case 16:
                storeAppCheckToken();
                break;
            case 17:
                addPendingResult();
                break;
            case 18:
                // The entry key is the consumer and the payload is the item it receives; the entry
                // value is not read.
                Map.Entry entry = (Map.Entry) target;
                results.ResultItem resultItem = (results.ResultItem) payload;
                ((results.ResultConsumer) entry.getKey()).onResult(resultItem);
                break;
            case 19:
                runWithThreadPriority();
                break;
            case 20:
                reportError();
                break;
            case 21:
                dispatchIntent();
                break;
            case 22:
                fetchFirebaseToken();
                break;
            default:
                // Any kind without its own case lands here, so an unexpected kind casts its target
                // to TaskResultProvider and fails there if the types differ.
                fetchTaskResult();
                break;
        }
    }

    /**
     * Stores mart settings when the reply is a ######-separated list of exactly seven pieces, and
     * otherwise treats the reply as a JSON status object. The first six pieces go to records 1000,
     * 1004, 1005, 2004, 2005 and 2006 in that order; the seventh is not written. String.split
     * drops trailing empty pieces, so a reply whose last fields are empty yields fewer than seven
     * pieces and is then parsed as JSON, which normally throws and is swallowed.
     */
    private void saveMartSettings() {
        ServiceMart serviceMart = (ServiceMart) this.target;
        String martSettingsResponse = (String) this.payload;
        String[][] settingMart = ServiceMart.promoSlides;
        try {
            String[] dataSetting = martSettingsResponse.split("######");
            if (dataSetting.length == 7) {
                // Each record gets its own open, update and close cycle, so a failure part-way
                // leaves the earlier records already stored.
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("1000", dataSetting[0]);
                serviceMart.databaseHelper.close();
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("1004", dataSetting[1]);
                serviceMart.databaseHelper.close();
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("1005", dataSetting[2]);
                serviceMart.databaseHelper.close();
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("2004", dataSetting[3]);
                serviceMart.databaseHelper.close();
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("2005", dataSetting[4]);
                serviceMart.databaseHelper.close();
                serviceMart.databaseHelper.openDatabase();
                serviceMart.databaseHelper.updateRecord("2006", dataSetting[5]);
                serviceMart.databaseHelper.close();
            } else {
                JSONObject jsonResponse = new JSONObject(martSettingsResponse);
                if (jsonResponse.has("res_code")) {
                    int resCode = Integer.parseInt(jsonResponse.getString("res_code"));
                    // Only code 9 is acted on: the stored settings become three zero strings, the
                    // message is shown and Main replaces this screen. Any other code, or a reply
                    // without res_code, is ignored.
                    if (resCode == 9) {
                        serviceMart.databaseHelper.openDatabase();
                        serviceMart.databaseHelper.updateSettings("0", "0", "0");
                        serviceMart.databaseHelper.close();
                        Toast.makeText(serviceMart, jsonResponse.getString("res_message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(serviceMart, Main.class);
                        serviceMart.startActivity(intent);
                        serviceMart.finish();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same reply format, record layout and code 9 handling as saveMartSettings, but writes through
     * ServiceFood's database; a change to the reply format has to be made in both methods.
     */
    private void saveFoodSettings() {
        ServiceFood serviceFood = (ServiceFood) this.target;
        String foodSettingsResponse = (String) this.payload;
        String[][] settingFood = ServiceFood.promoData;
        try {
            String[] dataSetting = foodSettingsResponse.split("######");
            if (dataSetting.length == 7) {
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("1000", dataSetting[0]);
                serviceFood.database.close();
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("1004", dataSetting[1]);
                serviceFood.database.close();
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("1005", dataSetting[2]);
                serviceFood.database.close();
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("2004", dataSetting[3]);
                serviceFood.database.close();
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("2005", dataSetting[4]);
                serviceFood.database.close();
                serviceFood.database.openDatabase();
                serviceFood.database.updateRecord("2006", dataSetting[5]);
                serviceFood.database.close();
            } else {
                JSONObject jsonResponse = new JSONObject(foodSettingsResponse);
                if (jsonResponse.has("res_code")) {
                    int resCode = Integer.parseInt(jsonResponse.getString("res_code"));
                    if (resCode == 9) {
                        serviceFood.database.openDatabase();
                        serviceFood.database.updateSettings("0", "0", "0");
                        serviceFood.database.close();
                        Toast.makeText(serviceFood, jsonResponse.getString("res_message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(serviceFood, Main.class);
                        serviceFood.startActivity(intent);
                        serviceFood.finish();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the merchant search reply into a new SearchMerchant.Merchant array, installs it in a
     * fresh adapter with a click listener, then starts a MerchantTask thread with argument 1. An
     * empty array clears the list instead. If the reply lacks data_merchant, nothing is shown or
     * cleared. loadStep is reset to 0 in every path that does not throw.
     */
    private void applyMerchantList() {
        SearchMerchant searchMerchant = (SearchMerchant) this.target;
        String merchantResponse = (String) this.payload;
        try {
            // Hidden before parsing so that a swallowed failure does not leave the loading layer
            // on screen.
            searchMerchant.loadingLayer.setVisibility(View.GONE);
            JSONObject jsonResponse = new JSONObject(merchantResponse);
            if (jsonResponse.has("data_merchant")) {
                JSONArray merchants = jsonResponse.getJSONArray("data_merchant");
                if (merchants.length() != 0) {
                    // The array is replaced rather than extended, so each reply fully defines the
                    // list.
                    searchMerchant.merchants = new SearchMerchant.Merchant[merchants.length()];
                    for (int i = 0; i < merchants.length(); i++) {
                        String id = merchants.getJSONObject(i).getString("id_merchant");
                        String name = merchants.getJSONObject(i).getString("name");
                        String address = merchants.getJSONObject(i).getString("address");
                        String latitudeStr = merchants.getJSONObject(i).getString("latitude");
                        String longitudeStr = merchants.getJSONObject(i).getString("longitude");
                        // Coordinates are scaled by one million as on the detail screen, but here
                        // they are parsed as doubles, so decimal strings are accepted too.
                        double latitude = Double.parseDouble(latitudeStr) / 1e6;
                        double longitude = Double.parseDouble(longitudeStr) / 1e6;
                        int status = Integer.parseInt(merchants.getJSONObject(i).getString("status_open"));
                        String statusOpen = merchants.getJSONObject(i).getString("open_hour");
                        int cache = Integer.parseInt(merchants.getJSONObject(i).getString("status_cache"));
                        int favUser = Integer.parseInt(merchants.getJSONObject(i).getString("fav_user"));
                        int favCount = Integer.parseInt(merchants.getJSONObject(i).getString("fav_count"));
                        String rating = merchants.getJSONObject(i).getString("rating");
                        // An empty open_hour means closed today; otherwise the localized open
                        // label and the server text are joined with a single space.
                        if (statusOpen.equals("")) {
                            statusOpen = searchMerchant.getResources().getString(R.string.OthersTodayClosed);
                        } else {
                            statusOpen = searchMerchant.getResources().getString(R.string.OthersTodayOpen) + " " + statusOpen;
                        }
                        String distance = "";
                        // Distance is computed only when the user's position is known; a latitude
                        // or longitude of exactly 0.0 counts as unknown and leaves the distance as
                        // an empty string.
                        if (searchMerchant.latitude != 0.0 && searchMerchant.longitude != 0.0) {
                            Location startPoint = new Location("gps");
                            Location endPoint = new Location("gps");
                            startPoint.setLatitude(searchMerchant.latitude);
                            startPoint.setLongitude(searchMerchant.longitude);
                            endPoint.setLatitude(latitude);
                            endPoint.setLongitude(longitude);
                            // distanceTo returns metres; dividing by 1000 and formatting with
                            // ###.# keeps at most one decimal. For example, 1534 m shows as 1.5 Km
                            // when the default locale uses a dot as decimal separator.
                            float distanceValue = startPoint.distanceTo(endPoint);
                            distance = new DecimalFormat("###.#").format(distanceValue / 1000) + " Km";
                        }
                        searchMerchant.merchants[i] = new SearchMerchant.Merchant(
                                id,
                                name,
                                address,
                                status,
                                statusOpen,
                                distance,
                                cache,
                                favUser,
                                favCount,
                                rating);
                    }
                    // MerchantAdapter is an inner class, so it is created through the
                    // SearchMerchant instance; storing it in the field keeps it reachable from the
                    // activity.
                    SearchMerchant.MerchantAdapter merchantAdapter = searchMerchant.new MerchantAdapter(searchMerchant, searchMerchant.merchants);
                    searchMerchant.merchantAdapter = merchantAdapter;
                    searchMerchant.merchantList.setAdapter(merchantAdapter);
                    searchMerchant.merchantList.setOnItemClickListener(new SearchMerchantItemClickListener(searchMerchant, 0));
                    // Started only after the new adapter and click listener have been set.
                    new Thread(new MerchantTask(searchMerchant, 1)).start();
                } else {
                    // reset adapter
                    searchMerchant.merchantList.setAdapter(null);
                    // On load step 1 an empty result switches to the menu tab; on any other step
                    // the empty-state layout is shown.
                    if (searchMerchant.loadStep == 1) {
                        searchMerchant.showMenuTab();
                    } else {
                        searchMerchant.noMerchantLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs whether the list was filled or emptied, but is skipped when parsing throws, in
            // which case loadStep keeps its old value.
            searchMerchant.loadStep = 0;
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds a lazily provided value to the registry while holding the registry's own lock. Other
     * code that reads or replaces these sets is coordinated with this method only if it also
     * synchronizes on the registry object.
     */
    private void addPendingResult() {
        ObserverRegistry observerRegistry = (ObserverRegistry) this.target;
        lazy.LazyValueRef lazyValueRef = (lazy.LazyValueRef) this.payload;
        synchronized (observerRegistry) {
            Set<Object> objects;
            Object value = lazyValueRef;
            // Before the values are resolved the reference itself is kept, afterwards its value
            if (observerRegistry.values == null) {
                objects = observerRegistry.providers;
            } else {
                objects = observerRegistry.values;
                value = lazyValueRef.get();
            }
            // Both collections are Sets, so adding an element that is already present leaves them
            // unchanged.
            objects.add(value);
        }
    }

    /**
     * Persists the latest App Check token in shared preferences together with a type marker. A
     * token of the default class is written as JSON holding token, receivedAt and expiresIn and
     * marked DEFAULT; any other implementation stores only its raw token string and is marked
     * UNKNOWN.
     */
    private void storeAppCheckToken() {
        tokenstore.AppCheckTokenHolder appCheckTokenHolder = (tokenstore.AppCheckTokenHolder) this.target;
        tokens.AppCheckTokenResult appCheckToken = (tokens.AppCheckTokenResult) this.payload;
        tokenstore.AppCheckStore appCheckStore = appCheckTokenHolder.tokenStore;
        boolean isDefaultToken = appCheckToken instanceof tokenstore.AppCheckToken;
        SharedPreferences.Editor edit = appCheckStore.preferences.get().edit();
        SharedPreferences.Editor tokenEdit;
        String tokenType;
        if (isDefaultToken) {
            tokenstore.AppCheckToken defaultToken = (tokenstore.AppCheckToken) appCheckToken;
            String serializedToken;
            try {
                JSONObject json = new JSONObject();
                json.put("token", defaultToken.token);
                json.put("receivedAt", defaultToken.receivedAt);
                json.put("expiresIn", defaultToken.expiresIn);
                serializedToken = json.toString();
            } catch (JSONException e) {
                // If serialization fails, the error is logged and null is stored, which
                // SharedPreferences treats as removing the token key.
                Log.e("r5.b",
                        android.support.v4.media.a_2.o("Could not serialize token: ").append(e.getMessage()).toString());
                serializedToken = null;
            }
            tokenEdit = edit.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", serializedToken);
            tokenType = "DEFAULT_APP_CHECK_TOKEN";
        } else {
            tokenEdit = edit.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", appCheckToken.getToken());
            tokenType = "UNKNOWN_APP_CHECK_TOKEN";
        }
        // Both keys go into one editor and are committed together by apply, which writes to disk
        // asynchronously.
        tokenEdit.putString("com.google.firebase.appcheck.TOKEN_TYPE", tokenType).apply();
    }

    /**
     * Completes the task with a per-app debug secret. A random UUID is created on first use and
     * stored, so later calls return the same value. The secret is also logged at debug level so it
     * can be added to the allow list in the Firebase console.
     */
    private void provideDebugSecret() {
        appcontext.AppCheckContext appCheckContext = (appcontext.AppCheckContext) this.target;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.payload;
        int i = debugsecret.DebugTokenProvider.stateFlag;
        appCheckContext.ensureValid();
        Context context = appCheckContext.context;
        String firebaseApp = appCheckContext.getStorageKey();
        debugsecret.DebugSecretStorage debugSecretProvider = new debugsecret.DebugSecretStorage(context, firebaseApp);
        String string = debugSecretProvider.preferences.getString("com.google.firebase.appcheck.debug.DEBUG_SECRET", null);
        // A missing secret is generated once and saved with apply; the in-memory value is used
        // immediately, so completing the task does not wait for the disk write.
        if (string == null) {
            string = UUID.randomUUID().toString();
            debugSecretProvider.preferences.edit().putString("com.google.firebase.appcheck.debug.DEBUG_SECRET", string).apply();
        }
        Log.d("q5.b", "Enter this debug secret into the allow list in the Firebase Console for your project: " + string);
        // The task completes with the secret; a TaskCompletionSource accepts only one result, so
        // the same payload cannot be completed twice.
        taskCompletionSource.setResult(string);
    }

    /**
     * Reads a sign-in screen reply and acts only on code 1: its message is parsed as an integer
     * and compared with 79, and a larger number opens the update dialog while an equal or smaller
     * one does nothing. Other codes and missing codes are ignored, and a non-numeric message is
     * swallowed by the empty catch.
     */
    private void handleSignInResponse() {
        SignIn signIn = (SignIn) this.target;
        String signInResponse = (String) this.payload;
        try {
            JSONObject jsonResponse = new JSONObject(signInResponse);
            if (jsonResponse.has("res_code")) {
                int resCode = Integer.parseInt(jsonResponse.getString("res_code"));
                switch (resCode) {
                    case 1:
                        int versionCode = Integer.parseInt(jsonResponse.getString("res_message"));
                        if (versionCode > 79) {
                            signIn.showUpdateDialog();
                        }
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the payload on the current thread after applying the ThreadPriorityTask's priority and,
     * if one is set, its StrictMode policy. Both settings belong to the calling thread and stay in
     * effect after the task returns.
     */
    private void runWithThreadPriority() {
        threading.ThreadPriorityTask priorityTask = (threading.ThreadPriorityTask) this.target;
        Runnable task = (Runnable) this.payload;
        android.os.Process.setThreadPriority(priorityTask.threadPriority);
        StrictMode.ThreadPolicy threadPolicy = priorityTask.threadPolicy;
        if (threadPolicy != null) {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        task.run();
    }

    /**
     * Passes the payload string to the error listener held as target.
     */
    private void reportError() {
        ((reporting.listeners.ErrorListener) this.target).onError((String) this.payload);
    }

    /**
     * Forwards the Intent to the static IntentDispatcher.dispatch.
     */
    private void dispatchIntent() {
        IntentDispatcher dispatcher = (IntentDispatcher) this.target;
        Intent intent = (Intent) this.payload;
        IntentDispatcher.dispatch(intent);
    }

    /**
     * Completes the task with the messaging token obtained by blockingGetToken on the current
     * thread. Any exception is set on the task instead, so waiters see a failure rather than a
     * task that never completes.
     */
    private void fetchFirebaseToken() {
        FirebaseMessaging messaging = (FirebaseMessaging) this.target;
        TaskCompletionSource completionSource = (TaskCompletionSource) this.payload;
        com.google.firebase.messaging.a_2 tokenCallback = FirebaseMessaging.m;
        try {
            completionSource.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            completionSource.setException(e);
        }
    }

    /**
     * Default path for unknown kinds: completes the task with the provider's result, or with the
     * exception that fetchResult threw, so the waiting side is always released with one or the
     * other.
     */
    private void fetchTaskResult() {
        TaskResultProvider provider = (TaskResultProvider) this.target;
        TaskCompletionSource completionSource = (TaskCompletionSource) this.payload;
        try {
            completionSource.setResult(provider.fetchResult());
        } catch (Exception e) {
            completionSource.setException(e);
        }
    }
}
