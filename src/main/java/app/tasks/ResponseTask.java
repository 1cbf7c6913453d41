/*
 * Carries a numeric kind, a target and a payload, and when run dispatches on kind to one of 26
 * numbered branches or a default. Kinds 1 to 19 apply either a server response body or a route
 * polyline to one screen. Each of those branches casts target to the activity, parses the JSON
 * fields, fills the activity's arrays, adapters and views, and may then start worker threads that
 * read the arrays just filled. Kinds 0 and 20 to 25 and the default complete callbacks, restore a
 * stored token, hand over a provided value or deliver task results. Most screen branches catch
 * their own exceptions, so a malformed body leaves the screen partly updated instead of throwing,
 * and because they touch views they need the UI thread.
 */
package app.tasks;

import android.view.View;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.Inbox;
import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;
import com.lordedor.indojek.SearchMerchant;
import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceFood;
import com.lordedor.indojek.ServiceRide;
import com.lordedor.indojek.ServiceSend;
import com.lordedor.indojek.SignUp;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DatabaseReference;

import results.ResultCallbackHolder;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.handlers.InvoiceTask;
import app.handlers.ItemClickListener;
import app.handlers.ItemClickListener2;
import app.handlers.ItemComparator;
import app.handlers.LoadFoodTask;
import app.handlers.ChooseMenuTask;
import app.handlers.MerchantUpdater;
import app.handlers.SearchMerchantItemClickListener;
import app.handlers.SearchMerchantTask;
import app.handlers.ServiceFoodTask;
import app.handlers.ServiceItemClickListener;

import appcheck.AppCheckStore;
import appcheck.AppCheckToken;
import appcheck.AppCheckTokenHolder;
import errors.ErrorSource;
import logging.LogTag;
import ordinal.TokenTypeResolver;
import providers.LazyValueRef;
import providers.ProviderSource;
import provision.ProviderHolder;
import sorting.SortComparator;
import sources.ResultSource;
import util.TokenUtil;
import wrappers.ResultWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import futures.TaskSource.TaskSourceHolder;

// Runs one of several UI and callback actions, chosen by kind, on the given target with the given payload.
public final class ResponseTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 25 each have their own case. Every other value,
     * negative ones included, falls through to the default, which treats target as an error
     * listener.
     */
    public final int kind;
    /**
     * Cast inside run() to whatever type the chosen kind expects, such as an activity, a holder or
     * a callback. A kind paired with the wrong target type is not caught here; it fails with
     * ClassCastException only when run() executes.
     */
    public final Object target;
    /**
     * The second operand of the chosen branch. Screen kinds expect a response body String or a
     * PolylineOptions. The other kinds cast it to a Runnable, a completion source, a holder, a
     * result source or a message String.
     */
    public final Object payload;

    /**
     * Stores the three values without checking them, so a wrong kind, target or payload pairing
     * only surfaces later through the casts in run().
     */
    public ResponseTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fills the mutation list from a JSON body with a data_mutasi array. The loading dialog is
     * hidden before parsing, so it disappears even when the body is not valid JSON. If the key is
     * absent, neither the list nor emptyText is touched.
     */
    private final void handleMutasiResponse() {
        SaldopayMutasi activity = (SaldopayMutasi) target;
        String responseBody = (String) payload;
        try {
            activity.loadingDialog.setVisibility(View.GONE);
            JSONObject response = new JSONObject(responseBody);
            if (response.has("data_mutasi")) {
                JSONArray items = response.getJSONArray("data_mutasi");
                if (items.length() != 0) {
                    // The array is assigned before the loop fills it. If any entry lacks one of
                    // the five fields, getString throws, the catch ends the method, and
                    // mutasiItems is left holding null slots while the list keeps its old adapter.
                    activity.mutasiItems = new SaldopayMutasi.MutasiItem[items.length()];
                    for (int index = 0; index < items.length(); index++) {
                        String itemId = items.getJSONObject(index).getString("id_mutasi");
                        String typeCode = items.getJSONObject(index).getString("tipe");
                        String dateText = items.getJSONObject(index).getString("tanggal");
                        String amountText = items.getJSONObject(index).getString("jumlah");
                        String descriptionText = items.getJSONObject(index).getString("keterangan");
                        activity.mutasiItems[index] = new SaldopayMutasi.MutasiItem(itemId, typeCode, dateText, amountText, descriptionText);
                    }
                } else {
                    // An empty array is turned into null, so the check below shows emptyText
                    // instead of building an adapter over zero rows.
                    activity.mutasiItems = null;
                }
                if (activity.mutasiItems == null) {
                    // With no items, the old adapter is detached and the empty message is shown,
                    // so rows from an earlier load cannot remain on screen.
                    activity.mutasiList.setAdapter(null);
                    activity.emptyText.setVisibility(View.VISIBLE);
                } else {
                    activity.emptyText.setVisibility(View.GONE);
                    // MutasiAdapter is an inner class of SaldopayMutasi, so it must be created
                    // through the activity instance with activity.new.
                    SaldopayMutasi.MutasiAdapter mutasiAdapter = activity.new MutasiAdapter(activity, activity.mutasiItems);
                    // The adapter is set to null first and then to the new one, so the list always
                    // ends up bound to an adapter over the freshly parsed array.
                    activity.mutasiList.setAdapter(null);
                    activity.mutasiList.setAdapter(mutasiAdapter);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the active balance when res_code is 1. A body without res_code changes nothing, and a
     * parse failure is ignored, so the text keeps its previous value.
     */
    private final void handleSaldoResponse() {
        SaldopayWithdraw activity = (SaldopayWithdraw) target;
        String responseBody = (String) payload;
        try {
            JSONObject response = new JSONObject(responseBody);
            if (response.has("res_code")) {
                if (Integer.parseInt(response.getString("res_code")) == 1) {
                    // maxNominal is kept on the activity as an int. A saldo_aktif value that is
                    // not an integer throws here, and the catch leaves the text untouched.
                    activity.maxNominal = Integer.parseInt(response.getString("saldo_aktif"));
                    // Formats with US grouping and then swaps separators. For example, 1250000
                    // becomes "1,250,000", then "1.250.000", and finally "Rp 1.250.000".
                    activity.saldoText.setText(String.format("Rp %s", String.format(Locale.US, "%,d", activity.maxNominal).replace(',', '.')));
                } else {
                    // Any code other than 1 resets the display to "Rp 0" and toasts the server's
                    // res_message; maxNominal keeps whatever value it had before.
                    activity.saldoText.setText("Rp 0");
                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the car route and frames both trip endpoints. A null polyline does nothing. A map that
     * is still null also does nothing, so the route is simply not drawn if it arrives before the
     * map is ready.
     */
    private final void handleCarRoute() {
        ServiceCar activity = (ServiceCar) target;
        PolylineOptions polyline = (PolylineOptions) payload;
        if (polyline != null) {
            try {
                GoogleMap mapController = activity.routeMap;
                if (mapController != null) {
                    // The Polyline returned by addPolyline is kept in routeLine so the activity
                    // holds a handle to the line now on the map.
                    activity.routeLine = mapController.addPolyline(polyline);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    // The bounds are built only from the stored from and to coordinates, not from
                    // the polyline's points, so the camera frames the two endpoints.
                    boundsBuilder.include(new LatLng(activity.fromLat, activity.fromLng));
                    boundsBuilder.include(new LatLng(activity.toLat, activity.toLng));
                    LatLngBounds bounds = boundsBuilder.build();
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    int height = activity.getResources().getDisplayMetrics().heightPixels;
                    // Padding is a fifth of the screen height. On a screen 2000 px tall that is
                    // 400 px around the bounds on every side.
                    int padding = (int) (height * 0.2);
                    // This overload takes an explicit width and height. It computes the camera
                    // from the display size rather than from the map view's measured layout.
                    CameraUpdate updateAction = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    // The camera moves in a 2000 ms animation with no completion callback. Any
                    // exception from the map calls is caught and ignored.
                    activity.routeMap.animateCamera(updateAction, 2000, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as the car route, but on ServiceRide's map2, poliline and from_/to_ coordinate
     * fields, again with 20% height padding.
     */
    private final void handleRideRoute() {
        ServiceRide activity = (ServiceRide) target;
        PolylineOptions polyline = (PolylineOptions) payload;
        if (polyline != null) {
            try {
                GoogleMap mapController = activity.map2;
                if (mapController != null) {
                    activity.poliline = mapController.addPolyline(polyline);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(new LatLng(activity.from_lat, activity.from_lng));
                    boundsBuilder.include(new LatLng(activity.to_lat, activity.to_lng));
                    LatLngBounds bounds = boundsBuilder.build();
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    int height = activity.getResources().getDisplayMetrics().heightPixels;
                    int padding = (int) (height * 0.2);
                    CameraUpdate updateAction = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    activity.map2.animateCamera(updateAction, 2000, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as the car route, but on ServiceSend's routeMap, routePolyline and coordinate
     * fields, again with 20% height padding.
     */
    private final void handleSendRoute() {
        ServiceSend activity = (ServiceSend) target;
        PolylineOptions polyline = (PolylineOptions) payload;
        if (polyline != null) {
            try {
                GoogleMap mapController = activity.routeMap;
                if (mapController != null) {
                    activity.routePolyline = mapController.addPolyline(polyline);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(new LatLng(activity.fromLat, activity.fromLng));
                    boundsBuilder.include(new LatLng(activity.toLat, activity.toLng));
                    LatLngBounds bounds = boundsBuilder.build();
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    int height = activity.getResources().getDisplayMetrics().heightPixels;
                    int padding = (int) (height * 0.2);
                    CameraUpdate updateAction = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    activity.routeMap.animateCamera(updateAction, 2000, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles the sign-up reply by res_code. Code 0 toasts the message, 1 stores the new user and
     * opens Home, and 8 shows the message in a dialog; any other code only hides the loading
     * layout.
     */
    private final void handleSignUpResponse() {
        SignUp activity = (SignUp) target;
        String responseBody = (String) payload;
        try {
            activity.loadingLayout.setVisibility(View.GONE);
            JSONObject response = new JSONObject(responseBody);
            if (response.has("res_code")) {
                switch (Integer.parseInt(response.getString("res_code"))) {
                    case 0:
                        Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        String userId = response.getString("id_user");
                        String token = response.getString("token");
                        String userName = response.getString("name");
                        // The database is opened, updated with id_user, token and name, and then
                        // closed, in that order, before leaving the screen, so Home can read the
                        // stored settings.
                        activity.database.openDatabase();
                        activity.database.updateSettings(userId, token, userName);
                        activity.database.close();
                        Intent intent = new Intent(activity, Home.class);
                        // first_start is passed as 1 to Home. finish() then removes SignUp so back
                        // navigation does not return to it.
                        intent.putExtra("first_start", 1);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case 8:
                        activity.showMessageDialog(response.getString("res_message"));
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the food home screen from data_merchant: up to three horizontal strips (history,
     * favourites, popular) plus a paged recommendation list. Each strip is a slice of newItems
     * after sorting it in place, while bestItems keeps the server order. Worker threads start once
     * each strip's adapter is attached.
     */
    private final void handleFoodResponse() {
        ServiceFood activity = (ServiceFood) target;
        String responseBody = (String) payload;
        String[][] labelsArray = ServiceFood.promoData;
        try {
            activity.loadingDialog.setVisibility(View.GONE);
            JSONObject response = new JSONObject(responseBody);
            if (response.has("data_merchant")) {
                JSONArray merchants = response.getJSONArray("data_merchant");
                // An empty array clears the list and shows noMerchantLayout. A body with no
                // data_merchant key shows noMerchantLayout but keeps the current adapter.
                if (merchants.length() != 0) {
                    activity.newItems = new ServiceFood.FoodItem[merchants.length()];
                    activity.bestItems = new ServiceFood.FoodItem[merchants.length()];
                    int historyCount = 0;
                    int favoriteCount = 0;
                    for (int i = 0; i < merchants.length(); i++) {
                        String merchantId = merchants.getJSONObject(i).getString("id_merchant");
                        String merchantName = merchants.getJSONObject(i).getString("name");
                        String address = merchants.getJSONObject(i).getString("address");
                        // Coordinates arrive as strings and are divided by 1,000,000, so
                        // "-6175392" becomes -6.175392.
                        double latitude = Double.parseDouble(merchants.getJSONObject(i).getString("latitude")) / 1000000.0d;
                        double longitude = Double.parseDouble(merchants.getJSONObject(i).getString("longitude")) / 1000000.0d;
                        int statusOpen = Integer.parseInt(merchants.getJSONObject(i).getString("status_open"));
                        String openHour = merchants.getJSONObject(i).getString("open_hour");
                        int statusCache = Integer.parseInt(merchants.getJSONObject(i).getString("status_cache"));
                        int favUser = Integer.parseInt(merchants.getJSONObject(i).getString("fav_user"));
                        int favCount = Integer.parseInt(merchants.getJSONObject(i).getString("fav_count"));
                        String rating = merchants.getJSONObject(i).getString("rating");
                        int history = Integer.parseInt(merchants.getJSONObject(i).getString("history"));
                        String category = merchants.getJSONObject(i).getString("category");
                        // Counting entries flagged with history 1 and fav_user 1 fixes how many
                        // items the history and favourite strips take from the sorted array below.
                        if (history == 1) {
                            historyCount++;
                        }
                        if (favUser == 1) {
                            favoriteCount++;
                        }
                        // An empty open_hour gives the closed text. Otherwise the open text is
                        // followed by a space and the hours string as received.
                        String openText = openHour.equals("") ? activity.getResources().getString(R.string.OthersTodayClosed) : activity.getResources().getString(R.string.OthersTodayOpen) + " " + openHour;
                        String distanceText = "";
                        // Distance is computed only when both the activity's latitude and
                        // longitude are non-zero; otherwise distanceText stays empty and the item
                        // shows no distance.
                        if (activity.latitude != 0.0d && activity.longitude != 0.0d) {
                            Location fromLocation = new Location("gps");
                            Location toLocation = new Location("gps");
                            fromLocation.setLatitude(activity.latitude);
                            fromLocation.setLongitude(activity.longitude);
                            toLocation.setLatitude(latitude);
                            toLocation.setLongitude(longitude);
                            // distanceTo gives metres, so dividing by 1000 gives kilometres. For
                            // example, 2345.6 m becomes 2.3456, which "###.#" formats as "2.3", so
                            // the text is "2.3 Km".
                            float distance = fromLocation.distanceTo(toLocation) / 1000.0f;
                            distanceText = new DecimalFormat("###.#").format(distance) + " Km";
                        }
                        // Two separate FoodItem objects are built per merchant. Sorting newItems
                        // therefore never reorders bestItems, and setting visibility on bestItems
                        // never touches the strip items.
                        activity.newItems[i] = new ServiceFood.FoodItem(merchantId, merchantName, address, statusOpen, openText, distanceText, statusCache, favUser, favCount, rating, history, category);
                        activity.bestItems[i] = new ServiceFood.FoodItem(merchantId, merchantName, address, statusOpen, openText, distanceText, statusCache, favUser, favCount, rating, history, category);
                    }
                    // popularLimit is the merchant count capped at 10. Fifteen merchants give 10,
                    // and four give 4.
                    int popularLimit = Math.min(activity.bestItems.length, 10);
                    if (popularLimit > 0) {
                        if (historyCount > 0) {
                            int historyLimit = Math.min(historyCount, 10);
                            // Arrays.sort on objects is stable and works in place. Each later sort
                            // starts from the order the previous one left, and entries that
                            // compare equal keep that order.
                            Arrays.sort(activity.newItems, new SortComparator(3));
                            activity.nearItems = new ServiceFood.FoodItem[historyLimit];
                            // The strip takes the first historyLimit entries of the sorted array.
                            // With 3 history entries among 15 merchants, the strip holds 3 items.
                            System.arraycopy(activity.newItems, 0, activity.nearItems, 0, historyLimit);
                            LinearLayoutManager historyLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                            activity.nearAdapter = activity.new NearAdapter(activity.nearItems);
                            RecyclerView historyRecycler = (RecyclerView) activity.findViewById(R.id.RVHistory);
                            historyRecycler.setLayoutManager(historyLayoutManager);
                            historyRecycler.setAdapter(activity.nearAdapter);
                            TextView historyText = (TextView) activity.findViewById(R.id.TVHistory);
                            historyText.setVisibility(View.VISIBLE);
                            historyRecycler.setVisibility(View.VISIBLE);
                            // The ServiceFoodTask thread with argument 4 starts only after
                            // nearAdapter is attached and the strip is visible.
                            Thread historyThread = new Thread(new ServiceFoodTask(activity, 4));
                            historyThread.start();
                        } else {
                            // With no history entries, nearItems is reset to null and the strip
                            // views are left as they were.
                            activity.nearItems = null;
                        }
                        if (favoriteCount > 0) {
                            // The cap works the same way as for history. For example, 12
                            // favourites give a strip of 10.
                            int favoriteLimit = Math.min(favoriteCount, 10);
                            Arrays.sort(activity.newItems, new ItemComparator(1));
                            activity.favoriteItems = new ServiceFood.FoodItem[favoriteLimit];
                            System.arraycopy(activity.newItems, 0, activity.favoriteItems, 0, favoriteLimit);
                            LinearLayoutManager favoriteLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                            activity.favoriteAdapter = activity.new FavoriteAdapter(activity.favoriteItems);
                            RecyclerView favoriteRecycler = (RecyclerView) activity.findViewById(R.id.RVFavorite);
                            favoriteRecycler.setLayoutManager(favoriteLayoutManager);
                            favoriteRecycler.setAdapter(activity.favoriteAdapter);
                            TextView favoriteText = (TextView) activity.findViewById(R.id.TVFavorite);
                            favoriteText.setVisibility(View.VISIBLE);
                            favoriteRecycler.setVisibility(View.VISIBLE);
                            Thread favoriteThread = new Thread(new LoadFoodTask(activity, 5));
                            favoriteThread.start();
                        } else {
                            // With no favourites, favoriteItems is reset to null and its strip
                            // stays as it was.
                            activity.favoriteItems = null;
                        }
                        // This third sort decides the popular strip, which takes popularLimit
                        // items from the same newItems array.
                        Arrays.sort(activity.newItems, new SortComparator(4));
                        activity.poinItems = new ServiceFood.FoodItem[popularLimit];
                        System.arraycopy(activity.newItems, 0, activity.poinItems, 0, popularLimit);
                        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                        activity.poinAdapter = activity.new PoinAdapter(activity.poinItems);
                        RecyclerView popularRecycler = (RecyclerView) activity.findViewById(R.id.RVPopuler);
                        popularRecycler.setLayoutManager(popularLayoutManager);
                        popularRecycler.setAdapter(activity.poinAdapter);
                        Thread popularThread = new Thread(new ServiceFoodTask(activity, 5));
                        popularThread.start();
                    }
                    // Only the first ten recommendations get visibility 1, and loadCount records
                    // how many are shown. For example, 15 merchants show 10 and reveal
                    // showMoreLayout for the other 5.
                    if (activity.bestItems.length > 10) {
                        for (int i = 0; i < 10; i++) {
                            activity.bestItems[i].visibility = 1;
                        }
                        activity.loadCount = 10;
                        activity.showMoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Ten or fewer merchants are all made visible at once, and the show-more
                        // control is hidden.
                        for (ServiceFood.FoodItem item : activity.bestItems) {
                            item.visibility = 1;
                        }
                        activity.loadCount = activity.bestItems.length;
                        activity.showMoreLayout.setVisibility(View.GONE);
                    }
                    // The recommendation list is bound to bestItems, which is still in server
                    // order because only newItems was sorted.
                    activity.merchantListAdapter = activity.new MerchantListAdapter(activity, activity.bestItems);
                    activity.merchantListView.setAdapter(activity.merchantListAdapter);
                    activity.merchantListView.setOnItemClickListener(new ServiceItemClickListener(activity, 1));
                    // The LoadFoodTask thread with argument 3 starts after the list adapter and
                    // click listener are in place.
                    Thread recommendationsThread = new Thread(new LoadFoodTask(activity, 3));
                    recommendationsThread.start();
                    TextView popularText = (TextView) activity.findViewById(R.id.TVPopuler);
                    popularText.setVisibility(View.VISIBLE);
                    TextView recommendationText = (TextView) activity.findViewById(R.id.TVRekomendasi);
                    recommendationText.setVisibility(View.VISIBLE);
                } else {
                    activity.merchantListView.setAdapter(null);
                    activity.noMerchantLayout.setVisibility(View.VISIBLE);
                }
            } else {
                activity.noMerchantLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // This handler prints the stack trace on failure; the other handlers ignore their
            // exceptions silently.
            e.printStackTrace();
        }
    }

    /**
     * Fills the invoice screen from the order reply by res_code. Code 0 toasts, 1 fills every
     * field and starts InvoiceTask, and 9 resets the stored settings and returns to Main.
     */
    private final void handleInvoiceResponse() {
        Invoice activity = (Invoice) target;
        String responseBody = (String) payload;
        try {
            activity.loadingDialog.setVisibility(View.GONE);
            JSONObject response = new JSONObject(responseBody);
            if (response.has("res_code")) {
                switch (Integer.parseInt(response.getString("res_code"))) {
                    case 0:
                        Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        int service = response.getInt("tipe");
                        // id_driver is kept in pendingMessage, which is then used as the key for
                        // the subscription lookup in dbHelper further down.
                        activity.pendingMessage = response.getString("id_driver");
                        String driverName = response.getString("name_driver");
                        String distance = response.getString("distance");
                        String price = response.getString("price");
                        String promo = response.getString("nilai_promo");
                        String detail = response.getString("detail");
                        int score = Integer.parseInt(response.getString("score"));
                        String review = response.getString("review");
                        int modeWallet = Integer.parseInt(response.getString("mode_wallet"));
                        // This inner try only guards the payment label. A mode_wallet outside the
                        // ArrayOpsiModePayment array skips that label, and the rest of the invoice
                        // is still filled.
                        try {
                            TextView paymentText = (TextView) activity.findViewById(R.id.TVPayment);
                            paymentText.setText(activity.getResources().getStringArray(R.array.ArrayOpsiModePayment)[modeWallet]);
                        } catch (Exception e) {
                        }
                        activity.driverName.setText(driverName);
                        activity.distanceView.setText(String.format("%s Km", distance));
                        // price and promo must be integer strings. For example, "12000" is shown
                        // as "Rp. 12.000"; a non-integer value throws and stops the rest of this
                        // case.
                        activity.priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(price)).replace(',', '.')));
                        activity.promoView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(promo)).replace(',', '.')));
                        // A service type outside 1 to 5 leaves serviceView with its previous text.
                        switch (service) {
                            case 1:
                                activity.serviceView.setText(activity.getResources().getString(R.string.Layanan1));
                                break;
                            case 2:
                                activity.serviceView.setText(activity.getResources().getString(R.string.Layanan2));
                                break;
                            case 3:
                                activity.serviceView.setText(activity.getResources().getString(R.string.Layanan3));
                                break;
                            case 4:
                                activity.serviceView.setText(activity.getResources().getString(R.string.Layanan4));
                                break;
                            case 5:
                                activity.serviceView.setText(activity.getResources().getString(R.string.Layanan5));
                                break;
                        }
                        activity.dbHelper.openDatabase();
                        // existsRecord returning 0 shows the off icon, and any other value shows
                        // the on icon.
                        int subscribe = activity.dbHelper.existsRecord(activity.pendingMessage);
                        activity.dbHelper.close();
                        if (subscribe == 0) {
                            activity.subscribeButton.setImageResource(R.mipmap.bt_subscribe_off);
                        } else {
                            activity.subscribeButton.setImageResource(R.mipmap.bt_subscribe_on);
                        }
                        int orderPrice = 0;
                        if (service == 4 || service == 5) {
                            // The pipe is escaped because split takes a regex in which | means
                            // alternation. A detail of "45000:2|..." gives "45000:2", and
                            // splitting that on ":" gives 45000.
                            String[] detailArray = detail.split("\\|");
                            orderPrice = Integer.parseInt(detailArray[0].split(":")[0]);
                            activity.goodsPriceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", orderPrice).replace(',', '.')));
                        } else {
                            // Only service types 4 and 5 carry a goods price in detail; every
                            // other type shows Rp. 0 and adds nothing to the total.
                            activity.goodsPriceView.setText("Rp. 0");
                        }
                        // The total is goods plus fare minus promo. For example, 45000 + 12000 -
                        // 5000 gives 52000, shown as "Rp. 52.000".
                        int grandTotal = orderPrice + Integer.parseInt(price) - Integer.parseInt(promo);
                        activity.totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", grandTotal).replace(',', '.')));
                        // A score of 0 leaves the rating bar and review field as they are; only a
                        // positive score fills them from the reply.
                        if (score > 0) {
                            activity.ratingBar.setRating(score);
                            activity.reviewInput.setText(review);
                        }
                        // The InvoiceTask thread with argument 1 starts only after every field has
                        // been filled.
                        Thread invoiceStatusThread = new Thread(new InvoiceTask(activity, 1));
                        invoiceStatusThread.start();
                        break;
                    case 9:
                        activity.dbHelper.openDatabase();
                        // Code 9 overwrites the three stored settings with "0", toasts the
                        // message, opens Main and closes this screen.
                        activity.dbHelper.updateSettings("0", "0", "0");
                        activity.dbHelper.close();
                        Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                        activity.startActivity(new Intent(activity, Main.class));
                        activity.finish();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the menu search results from data_menu, sorted with SortComparator(2). A missing key
     * changes nothing beyond hiding loadingLayer.
     */
    private final void handleSearchMerchantResponse() {
        SearchMerchant activity = (SearchMerchant) target;
        String responseBody = (String) payload;
        try {
            activity.loadingLayer.setVisibility(View.GONE);
            JSONObject response = new JSONObject(responseBody);
            if (response.has("data_menu")) {
                JSONArray menu = response.getJSONArray("data_menu");
                if (menu.length() != 0) {
                    activity.menuItems = new SearchMerchant.MenuItem[menu.length()];
                    for (int i = 0; i < menu.length(); i++) {
                        String merchantId = menu.getJSONObject(i).getString("id_merchant");
                        String merchantName = menu.getJSONObject(i).getString("nama_merchant");
                        String menuId = menu.getJSONObject(i).getString("id_menu");
                        // Colons and apostrophes are removed from item names. For example, "Chef's
                        // Rice: Large" becomes "Chefs Rice Large".
                        String itemName = menu.getJSONObject(i).getString("name").replaceAll(":", "").replaceAll("'", "");
                        String description = menu.getJSONObject(i).getString("description");
                        // price, status_cache and fav_count must parse as integers. One bad entry
                        // aborts the whole loop and leaves menuItems partly filled.
                        int price = Integer.parseInt(menu.getJSONObject(i).getString("price"));
                        int statusCache = Integer.parseInt(menu.getJSONObject(i).getString("status_cache"));
                        int favCount = Integer.parseInt(menu.getJSONObject(i).getString("fav_count"));
                        activity.menuItems[i] = new SearchMerchant.MenuItem(merchantId, merchantName, menuId, itemName, description, price, statusCache, favCount);
                    }
                    // The array is sorted before the adapter is built, so the adapter and the
                    // click listener both see the sorted order.
                    Arrays.sort(activity.menuItems, new SortComparator(2));
                    activity.menuAdapter = activity.new MenuAdapter(activity, activity.menuItems);
                    activity.menuList.setAdapter(activity.menuAdapter);
                    activity.menuList.setOnItemClickListener(new SearchMerchantItemClickListener(activity, 1));
                    // The SearchMerchantTask thread with argument 1 starts only when there is at
                    // least one result.
                    Thread mutationThread = new Thread(new SearchMerchantTask(activity, 1));
                    mutationThread.start();
                } else {
                    // An empty result nulls menuItems, detaches the adapter and shows
                    // noMenuLayout.
                    activity.menuItems = null;
                    activity.menuList.setAdapter(null);
                    activity.noMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on kind. Every branch returns on its own, so no case falls through into the next.
     */
    @Override
    public final void run() {
        // Local copies of the two fields are what the inline cases cast. The delegated handlers
        // read the fields directly, which are the same final values.
        Object runTarget = target;
        Object runPayload = payload;
        switch (kind) {
            case 0:
                // Kind 0 runs the callback and then runPending in finally. Pending work is
                // therefore processed even when the callback throws, and the callback's exception
                // still propagates after that.
                TaskQueue.CallbackRunner callbackRunner = (TaskQueue.CallbackRunner) runTarget;
                Runnable callback = (Runnable) runPayload;
                try {
                    callback.run();
                    return;
                } finally {
                    callbackRunner.runPending();
                }
            case 1:
                {
                    // Kind 1 draws the destination route like the service route handlers. The only
                    // difference is padding of a quarter of the height: on a 2000 px screen that
                    // is 500 px.
                    ChooseDestination activity = (ChooseDestination) runTarget;
                    PolylineOptions polyline = (PolylineOptions) runPayload;
                    if (polyline != null) {
                        try {
                            GoogleMap mapController = activity.map;
                            if (mapController != null) {
                                activity.routeOverlay = mapController.addPolyline(polyline);
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                boundsBuilder.include(new LatLng(activity.fromLatitude, activity.fromLongitude));
                                boundsBuilder.include(new LatLng(activity.toLatitude, activity.toLongitude));
                                LatLngBounds bounds = boundsBuilder.build();
                                int width = activity.getResources().getDisplayMetrics().widthPixels;
                                int height = activity.getResources().getDisplayMetrics().heightPixels;
                                int padding = (int) (height * 0.25d);
                                activity.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding), 2000, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                    return;
                }
            case 2:
                {
                    // Kind 2 turns a reverse-geocoded address into the activity result. The screen
                    // returns only when the address is non-empty, both coordinates are non-zero
                    // and state is 1.
                    ChooseLocation activity = (ChooseLocation) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingView.setVisibility(View.GONE);
                        if (!responseBody.equals("")) {
                            // Each character other than a letter, digit, space, comma or hyphen
                            // becomes a space, and " null" is then removed. For example, "Main St.
                            // #5, City null" becomes "Main St   5, City".
                            activity.address = responseBody.replaceAll("[^A-Za-z0-9 ,-]", " ").replaceAll(" null", "");
                            // If any condition fails, the screen stays open with the cleaned
                            // address stored, and state keeps its value.
                            if (activity.address.equals("") || activity.latitude == 0.0 || activity.longitude == 0.0 || activity.state != 1) {
                                return;
                            }
                            Intent result = new Intent();
                            result.putExtra("address", activity.address);
                            result.putExtra("latitude", activity.latitude);
                            result.putExtra("longitude", activity.longitude);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                            return;
                        }
                        // An empty body sets state back to 0, so a later non-empty reply cannot
                        // close the screen until state is set to 1 again.
                        activity.state = 0;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            case 3:
                {
                    // Kind 3 shows the menu prepared in activity.menuItems and then the merchant
                    // header parsed from the body. menuItems must be filled before this task runs;
                    // otherwise RLNoData is shown.
                    ChooseMenu activity = (ChooseMenu) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingDialog.setVisibility(View.GONE);
                        if (activity.menuItems != null) {
                            // The running total is reset to 0 whenever a new adapter is built, so
                            // selections from an earlier list do not carry over.
                            activity.totalPrice = 0;
                            activity.totalPriceView.setText("Rp. 0");
                            activity.menuAdapter = activity.new MenuAdapter(activity, activity.menuItems);
                            activity.menuListView.setAdapter(activity.menuAdapter);
                            // The ChooseMenuTask status thread is skipped when slowConnection is
                            // set.
                            if (!activity.slowConnection) {
                                Thread statusThread = new Thread(new ChooseMenuTask(activity, 1));
                                statusThread.start();
                            }
                        } else {
                            RelativeLayout noDataLayout = (RelativeLayout) activity.findViewById(R.id.RLNoData);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        // An empty body skips the whole header, but the photo and click-listener
                        // steps below still run.
                        if (!responseBody.equals("")) {
                            JSONObject response = new JSONObject(responseBody);
                            activity.merchantName = response.getString("name");
                            activity.merchantAddress = response.getString("address");
                            // The merchant coordinates from the reply are stored, divided by
                            // 1,000,000, in userLatitude and userLongitude. The distance is then
                            // measured from the activity's latitude and longitude to that point.
                            activity.userLatitude = Double.parseDouble(response.getString("latitude")) / 1000000.0d;
                            activity.userLongitude = Double.parseDouble(response.getString("longitude")) / 1000000.0d;
                            // fav_user goes into selectedMenuCount. Zero shows the white off icon,
                            // and any other value shows the on icon.
                            activity.selectedMenuCount = Integer.parseInt(response.getString("fav_user"));
                            // status_open goes into orderStep. Zero shows the closed icons and
                            // merchant panel and hides the detail button and price panel.
                            activity.orderStep = Integer.parseInt(response.getString("status_open"));
                            String category = response.getString("category");
                            String openHour = response.getString("open_hour");
                            String openText = openHour.equals("") ? activity.getResources().getString(R.string.OthersTodayClosed) : activity.getResources().getString(R.string.OthersTodayOpen) + " " + openHour;
                            String distanceText = "";
                            if (activity.latitude != 0.0 && activity.longitude != 0.0) {
                                Location fromLocation = new Location("gps");
                                Location toLocation = new Location("gps");
                                fromLocation.setLatitude(activity.latitude);
                                fromLocation.setLongitude(activity.longitude);
                                toLocation.setLatitude(activity.userLatitude);
                                toLocation.setLongitude(activity.userLongitude);
                                float distance = fromLocation.distanceTo(toLocation) / 1000.0f;
                                distanceText = new DecimalFormat("###.#").format(distance) + " Km";
                            }
                            if (activity.orderStep == 0) {
                                activity.statusClosedIcon.setVisibility(View.VISIBLE);
                                activity.closeIcon.setVisibility(View.VISIBLE);
                                activity.detailButton.setVisibility(View.GONE);
                                activity.statusOpenIcon.setVisibility(View.GONE);
                                activity.priceDetailPanel.setVisibility(View.GONE);
                                activity.merchantDetailPanel.setVisibility(View.VISIBLE);
                            } else {
                                activity.statusClosedIcon.setVisibility(View.GONE);
                                activity.closeIcon.setVisibility(View.GONE);
                                activity.detailButton.setVisibility(View.VISIBLE);
                                activity.statusOpenIcon.setVisibility(View.VISIBLE);
                                activity.priceDetailPanel.setVisibility(View.VISIBLE);
                            }
                            if (activity.selectedMenuCount == 0) {
                                activity.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_off_white);
                            } else {
                                activity.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_on);
                            }
                            activity.merchantNameView.setText(activity.merchantName);
                            activity.addressView.setText(activity.merchantAddress);
                            activity.distanceView.setText(String.format("%s - %s", distanceText, openText));
                            // halalIcon is made visible when category contains "65000"; nothing in
                            // this branch hides it again.
                            if (category.contains("65000")) {
                                activity.halalIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        // slowConnection always shows the placeholder image. Otherwise the bitmap
                        // is used only if it is already loaded, and when it is not, the photo
                        // keeps its current image.
                        if (activity.slowConnection) {
                            activity.merchantPhoto.setImageResource(R.mipmap.bg_loading_small);
                        } else if (activity.merchantBitmap != null) {
                            activity.merchantPhoto.setImageBitmap(activity.merchantBitmap);
                        }
                        // Menu items become clickable only for a non-zero orderStep with a menu
                        // present. With an empty body, orderStep keeps whatever value it had
                        // before.
                        if (activity.orderStep != 0 && activity.menuItems != null) {
                            activity.menuListView.setOnItemClickListener(new ItemClickListener2(activity, 1));
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 4:
                {
                    // Kind 4 fills the merchant list from data_merchant. When categoryId is 2, it
                    // also computes distances and sorts the adapter by them; for other categories
                    // it starts a second updater thread.
                    ChooseMerchant activity = (ChooseMerchant) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingDialog.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("data_merchant")) {
                            JSONArray merchantList = response.getJSONArray("data_merchant");
                            if (merchantList.length() != 0) {
                                activity.merchants = new ChooseMerchant.Merchant[merchantList.length()];
                                for (int i = 0; i < merchantList.length(); i++) {
                                    String merchantId = merchantList.getJSONObject(i).getString("id_merchant");
                                    String merchantName = merchantList.getJSONObject(i).getString("name");
                                    String merchantAddress = merchantList.getJSONObject(i).getString("address");
                                    double merchantLatitude = Double.parseDouble(merchantList.getJSONObject(i).getString("latitude")) / 1000000.0d;
                                    double merchantLongitude = Double.parseDouble(merchantList.getJSONObject(i).getString("longitude")) / 1000000.0d;
                                    int statusOpen = Integer.parseInt(merchantList.getJSONObject(i).getString("status_open"));
                                    String openHour = merchantList.getJSONObject(i).getString("open_hour");
                                    int statusCache = Integer.parseInt(merchantList.getJSONObject(i).getString("status_cache"));
                                    int favUser = Integer.parseInt(merchantList.getJSONObject(i).getString("fav_user"));
                                    int favCount = Integer.parseInt(merchantList.getJSONObject(i).getString("fav_count"));
                                    String rating = merchantList.getJSONObject(i).getString("rating");
                                    String category = merchantList.getJSONObject(i).getString("category");
                                    String openText = openHour.equals("") ? activity.getResources().getString(R.string.OthersTodayClosed) : activity.getResources().getString(R.string.OthersTodayOpen) + " " + openHour;
                                    // These defaults stay when distance cannot be computed: no
                                    // location, or categoryId other than 2.
                                    String distanceText = "- Km";
                                    String distanceSort = "0";
                                    if (activity.latitude != 0.0 && activity.longitude != 0.0 && activity.categoryId == 2) {
                                        Location fromLocation = new Location("gps");
                                        Location toLocation = new Location("gps");
                                        fromLocation.setLatitude(activity.latitude);
                                        fromLocation.setLongitude(activity.longitude);
                                        toLocation.setLatitude(merchantLatitude);
                                        toLocation.setLongitude(merchantLongitude);
                                        float distance = fromLocation.distanceTo(toLocation) / 1000.0f;
                                        distanceText = new DecimalFormat("###.#").format(distance) + " Km";
                                        // "000.00" zero-pads to a fixed width, so 2.3456 km
                                        // becomes "002.35". Every value below 1000 then has the
                                        // same length, and comparing the strings matches numeric
                                        // order.
                                        distanceSort = new DecimalFormat("000.00").format(distance);
                                    }
                                    activity.merchants[i] = new ChooseMerchant.Merchant(merchantId, merchantName, merchantAddress, statusOpen, openText, distanceText, distanceSort, statusCache, merchantLatitude, merchantLongitude, favUser, favCount, rating, category);
                                }
                                activity.merchantAdapter = activity.new MerchantAdapter(activity, activity.merchants);
                                // The sort is applied through the adapter, and only for categoryId
                                // 2.
                                if (activity.categoryId == 2) {
                                    activity.merchantAdapter.sort(new SortComparator(1));
                                }
                                // The first ten entries of the merchants array get rowVisible 1,
                                // and currentPage records how many are shown. For example, 23
                                // merchants show 10 and reveal showMorePanel.
                                if (activity.merchants.length > 10) {
                                    for (int i = 0; i < 10; i++) {
                                        activity.merchants[i].rowVisible = 1;
                                    }
                                    activity.currentPage = 10;
                                    activity.showMorePanel.setVisibility(View.VISIBLE);
                                } else {
                                    for (ChooseMerchant.Merchant merchant : activity.merchants) {
                                        merchant.rowVisible = 1;
                                    }
                                    activity.currentPage = activity.merchants.length;
                                    activity.showMorePanel.setVisibility(View.GONE);
                                }
                                activity.merchantListView.setAdapter(activity.merchantAdapter);
                                activity.merchantListView.setOnItemClickListener(new ItemClickListener2(activity, 2));
                                // The MerchantUpdater thread with argument 1 always starts after a
                                // non-empty list is bound. Argument 2 is added only when
                                // categoryId is not 2.
                                Thread statusThread = new Thread(new MerchantUpdater(activity, 1));
                                statusThread.start();
                                if (activity.categoryId != 2) {
                                    Thread openThread = new Thread(new MerchantUpdater(activity, 2));
                                    openThread.start();
                                }
                            } else {
                                // An empty array detaches the adapter without showing RLNoData.
                                // Only a missing data_merchant key shows that layout.
                                activity.merchantListView.setAdapter(null);
                            }
                        } else {
                            RelativeLayout noDataLayout = (RelativeLayout) activity.findViewById(R.id.RLNoData);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5 handles the account edit reply by res_code. Code 0 toasts, 1 confirms
                    // and opens Account, 8 shows an error dialog, and 9 clears the stored settings
                    // and returns to Main.
                    EditAccount activity = (EditAccount) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingOverlay.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("res_code")) {
                            switch (Integer.parseInt(response.getString("res_code"))) {
                                case 0:
                                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    Toast.makeText(activity, activity.getResources().getString(R.string.ChangePasswordSuccess), Toast.LENGTH_LONG).show();
                                    activity.startActivity(new Intent(activity, Account.class));
                                    activity.finish();
                                    break;
                                case 8:
                                    activity.showErrorDialog(response.getString("res_message"));
                                    break;
                                case 9:
                                    activity.dbHelper.openDatabase();
                                    // This screen uses resetSettings, whereas the invoice and
                                    // order screens write "0" into each setting through
                                    // updateSettings.
                                    activity.dbHelper.resetSettings();
                                    activity.dbHelper.close();
                                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                    activity.startActivity(new Intent(activity, Main.class));
                                    activity.finish();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 6:
                {
                    // Kind 6 handles the order cancel reply. loadOrders runs whether or not
                    // res_code was present, but it is skipped when the body fails to parse.
                    History activity = (History) runTarget;
                    String responseBody = (String) runPayload;
                    int zero = History.ZERO;
                    try {
                        activity.loadingOverlay.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("res_code")) {
                            switch (Integer.parseInt(response.getString("res_code"))) {
                                case 0:
                                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    Toast.makeText(activity, activity.getResources().getString(R.string.OthersOrderCanceled), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                        activity.loadOrders();
                    } catch (Exception e) {
                    }
                    return;
                }
            case 7:
                {
                    // Kind 7 shows the wallet balance and reward points on Home. There is no
                    // loading view to hide here.
                    Home activity = (Home) runTarget;
                    String responseBody = (String) runPayload;
                    String[][] postArray = Home.promoData;
                    try {
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("res_code")) {
                            if (Integer.parseInt(response.getString("res_code")) == 1) {
                                int walletAmount = Integer.parseInt(response.getString("saldo_aktif"));
                                // For example, a saldo_aktif of 250000 becomes "Rp. 250.000".
                                activity.walletText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", walletAmount).replace(',', '.')));
                                int reward = Integer.parseInt(response.getString("poin_reward"));
                                // Points use the same grouping. For example, 1500 becomes "1.500
                                // Poin".
                                activity.poinText.setText(String.format(Locale.US, "%,d", reward).replace(',', '.') + " Poin");
                            } else {
                                // Any code other than 1 shows placeholder dashes in both fields
                                // and toasts the server message.
                                activity.walletText.setText("Rp. -");
                                Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                activity.poinText.setText("- Poin");
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 8:
                {
                    // Kind 8 fills the inbox from data_inbox. An empty array leaves the list as it
                    // was, while a missing key detaches the adapter.
                    Inbox activity = (Inbox) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingDialog.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("data_inbox")) {
                            JSONArray inboxList = response.getJSONArray("data_inbox");
                            if (inboxList.length() != 0) {
                                activity.items = new Inbox.InboxItem[inboxList.length()];
                                for (int i = 0; i < inboxList.length(); i++) {
                                    String itemId = inboxList.getJSONObject(i).getString("id_inbox");
                                    String subject = inboxList.getJSONObject(i).getString("subject");
                                    String shortDescription = inboxList.getJSONObject(i).getString("short_desc");
                                    activity.items[i] = new Inbox.InboxItem(itemId, subject, shortDescription);
                                }
                                activity.adapter = activity.new InboxAdapter(activity, activity.items);
                                activity.listView.setAdapter(activity.adapter);
                                // The click listener is installed only once the adapter over the
                                // new items is bound.
                                activity.listView.setOnItemClickListener(new ItemClickListener(activity, 2));
                                // The extra thread starts only when slowConnection is false.
                                if (!activity.slowConnection) {
                                    Thread visitCountThread = new Thread(new androidx.activity.b_2(activity, 10));
                                    visitCountThread.start();
                                }
                            }
                        } else {
                            activity.listView.setAdapter(null);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 9:
                // Kinds 9 and 12 to 19 delegate to the private handlers above.
                handleInvoiceResponse();
                return;
            case 10:
                {
                    // Kind 10 fills the coupon list from data_kupon_promo. An empty array detaches
                    // the adapter, and a missing key leaves the list unchanged.
                    KuponPromo activity = (KuponPromo) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingDialog.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("data_kupon_promo")) {
                            JSONArray couponList = response.getJSONArray("data_kupon_promo");
                            if (couponList.length() != 0) {
                                activity.coupons = new KuponPromo.Coupon[couponList.length()];
                                for (int i = 0; i < couponList.length(); i++) {
                                    String couponId = couponList.getJSONObject(i).getString("id_kupon_promo");
                                    String couponValue = couponList.getJSONObject(i).getString("kode_promo");
                                    String expiredDate = couponList.getJSONObject(i).getString("masa_berlaku");
                                    activity.coupons[i] = new KuponPromo.Coupon(couponId, couponValue, expiredDate);
                                }
                                activity.adapter = activity.new CouponAdapter(activity, activity.coupons);
                                activity.listView.setAdapter(activity.adapter);
                                activity.listView.setOnItemClickListener(new ItemClickListener(activity, 3));
                                // The follow-up thread starts on every non-empty coupon load, with
                                // no slowConnection check.
                                Thread promoThread = new Thread(new androidx.activity.b_2(activity, 11));
                                promoThread.start();
                            } else {
                                activity.listView.setAdapter(null);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 11:
                {
                    // Kind 11 handles the order cancel reply by res_code. Code 0 toasts, 1
                    // confirms the cancel and leaves, and 9 resets the stored settings and returns
                    // to Main.
                    OrderOnProcess activity = (OrderOnProcess) runTarget;
                    String responseBody = (String) runPayload;
                    try {
                        activity.loadingDialog.setVisibility(View.GONE);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.has("res_code")) {
                            switch (Integer.parseInt(response.getString("res_code"))) {
                                case 0:
                                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                    // For code 0, a reply without status only toasts. A status of
                                    // 8 leaves the screen through goBack, and any other status
                                    // hides the cancel button.
                                    if (!response.has("status")) {
                                        break;
                                    } else if (Integer.parseInt(response.getString("status")) != 8) {
                                        activity.cancelButton.setVisibility(View.GONE);
                                        break;
                                    } else {
                                        activity.goBack();
                                        break;
                                    }
                                case 1:
                                    try {
                                        // The database child keyed by chatOrderId is removed when
                                        // a reference exists. Any failure there is ignored, so the
                                        // toast and goBack still run.
                                        DatabaseReference cancelHandler = activity.databaseRef;
                                        if (cancelHandler != null) {
                                            cancelHandler.child(activity.chatOrderId).removeValue();
                                        }
                                    } catch (Exception e) {
                                    }
                                    Toast.makeText(activity, activity.getResources().getString(R.string.OthersOrderCanceled), Toast.LENGTH_LONG).show();
                                    activity.goBack();
                                    break;
                                case 9:
                                    activity.db.openDatabase();
                                    activity.db.updateSettings("0", "0", "0");
                                    activity.db.close();
                                    Toast.makeText(activity, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                    activity.startActivity(new Intent(activity, Main.class));
                                    activity.finish();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
            case 12:
                handleMutasiResponse();
                return;
            case 13:
                handleSaldoResponse();
                return;
            case 14:
                handleSearchMerchantResponse();
                return;
            case 15:
                handleCarRoute();
                return;
            case 16:
                handleFoodResponse();
                return;
            case 17:
                handleRideRoute();
                return;
            case 18:
                handleSendRoute();
                return;
            case 19:
                handleSignUpResponse();
                return;
            case 20:
                {
                    // Kind 20 restores a stored token into holder.token and then completes the
                    // task source, whether or not a token was found.
                    AppCheckTokenHolder holder = (AppCheckTokenHolder) runTarget;
                    TaskCompletionSource<Void> completionSource = (TaskCompletionSource<Void>) runPayload;
                    AppCheckStore store = holder.store;
                    // Both preference entries are read, and a missing entry gives null. Restoring
                    // is attempted only when both are present.
                    String tokenType = store.preferences.get().getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                    String tokenValue = store.preferences.get().getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                    AppCheckToken parsedToken = null;
                    if (tokenType != null && tokenValue != null) {
                        try {
                            // The stored type string is decoded and resolved to an index. Index 0
                            // builds an unlimited token, 1 builds a limited one, and any other
                            // index only logs.
                            int tokenTypeIndex = TokenTypeResolver.resolve(TokenUtil.decode(tokenType));
                            if (tokenTypeIndex == 0) {
                                parsedToken = AppCheckToken.fromUnlimited(tokenValue);
                            } else if (tokenTypeIndex == 1) {
                                parsedToken = AppCheckToken.fromLimited(tokenValue);
                            } else {
                                Log.e(AppCheckStore.logTag.tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                            }
                        } catch (IllegalArgumentException e) {
                            LogTag logTag = AppCheckStore.logTag;
                            StringBuilder errorBuilder = new StringBuilder();
                            errorBuilder.append("Failed to parse TokenType of stored token ");
                            errorBuilder.append(" with type [");
                            errorBuilder.append(tokenType);
                            errorBuilder.append("] with exception: ");
                            errorBuilder.append(e.getMessage());
                            Log.e(logTag.tag, errorBuilder.toString(), null);
                            // When the type cannot be parsed, both entries are removed together,
                            // so the next load finds nothing instead of failing again. apply()
                            // writes asynchronously.
                            store.preferences.get().edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN").remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                        }
                    }
                    // holder.token is replaced only by a successfully built token, so a failed
                    // restore keeps any token already held.
                    if (parsedToken != null) {
                        holder.token = parsedToken;
                    }
                    // The source is completed with a null result after the restore attempt, so
                    // anything waiting on its task continues.
                    completionSource.setResult(null);
                    return;
                }
            case 21:
                {
                    // Kind 21 stores a provided value once and passes it to the waiting listener.
                    ProviderHolder holder = (ProviderHolder) runTarget;
                    LazyValueRef providedValue = (LazyValueRef) runPayload;
                    // The value is compared by reference against the UNSET sentinel, so a second
                    // provide after the first one throws IllegalStateException.
                    if (holder.value != ProviderHolder.UNSET) {
                        throw new IllegalStateException("provide() can be called only once.");
                    } else {
                        ProviderSource.ProviderListener listener;
                        // The listener is swapped out and the value stored under the holder's
                        // lock. onProvided is then called outside the lock, so the callback never
                        // runs while that monitor is held.
                        synchronized (holder) {
                            listener = holder.listener;
                            holder.listener = null;
                            holder.value = providedValue;
                        }
                        listener.onProvided(providedValue);
                        return;
                    }
                }
            case 22:
                {
                    // Kind 22 runs a Callable and puts its return value, or any Exception it
                    // throws, into the holder.
                    Callable callable = (Callable) runTarget;
                    TaskSourceHolder holder = (TaskSourceHolder) runPayload;
                    try {
                        holder.setResult(callable.call());
                        return;
                    } catch (Exception e2) {
                        holder.setException(e2);
                        return;
                    }
                }
            case 23:
                {
                    // Kind 23 runs a Runnable and sets a null result when it finishes. An
                    // Exception becomes the holder's failure, while an Error is not caught here.
                    Runnable task = (Runnable) runPayload;
                    TaskSourceHolder holder = (TaskSourceHolder) runTarget;
                    try {
                        task.run();
                        holder.setResult(null);
                        return;
                    } catch (Exception e3) {
                        holder.setException(e3);
                        return;
                    }
                }
            // Kind 24 reads the result from the source at run time, not at construction, and
            // passes it to the callback.
            case 24:
                ((ResultCallbackHolder.ResultCallback) runTarget).onResult(((ResultSource) runPayload).getResult());
                return;
            // Kind 25 passes the wrapper's value field as it is when the task runs.
            case 25:
                ((ResultCallbackHolder.ResultCallback) runTarget).onResult(((ResultWrapper) runPayload).value);
                return;
            // Any kind not listed above treats target as an error listener and payload as the
            // message String.
            default:
                ((ErrorSource.ErrorListener) runTarget).onError((String) runPayload);
                return;
        }
    }

    /**
     * Builds a kind 23 task. The arguments are swapped on the way in, so the holder becomes target
     * and the Runnable becomes payload, matching the casts in case 23.
     */
    public ResponseTask(Runnable task, TaskSourceHolder source) {
        this(23, source, task);
    }
}
