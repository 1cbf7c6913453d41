/*
 * Runs the ride-booking screen. The user picks a destination, then a pickup point, from history
 * rows, favourite places or the current GPS fix, and the screen then shows markers, route, fare,
 * promo discount and payment option. onCreate loads settings, history and favourites from the
 * local database, applies the language, inflates the layout, requests both maps and starts
 * background tasks that supply tariff, route and driver data; each helper from app.handlers is
 * built with this activity and a mode number. The field state moves from 1 (choosing the
 * destination) to 2 (choosing the pickup) to 3 (booking card shown). Throughout, a coordinate
 * equal to 0 counts as unset.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.Locale;

import app.handlers.CancelDialogClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.ItemClickListener2;
import app.handlers.BitmapUtil;
import app.handlers.RideBackgroundTask;
import app.handlers.ServiceLayoutClickListener;
import app.handlers.ServiceMapReadyListener;
import app.handlers.ServiceRideClickListener;
import app.handlers.ServiceRideClickListener2;
import app.handlers.ServiceRideResultCallback;
import app.handlers.ServiceRideRouteTask;
import app.handlers.ServiceResultCallback;
import app.handlers.VisibilitySwapClickListener;

/**
 * Single activity whose booking state sits in public fields, so the listener, callback and task
 * objects it creates around it can reach that state through the instance they are given.
 */
@SuppressLint("SetTextI18n")
public class ServiceRide extends AppCompatActivity {

    public static final int ID_SERVICE_TYPE = 0;

    public final BitmapUtil prefsHelper = new BitmapUtil(this);
    
    /**
     * Each query below opens the database, reads, and closes it again before the next access, so
     * no connection is held between calls.
     */
    public final DatabaseHelper data = new DatabaseHelper(this);
    public String userId, userToken, kodeBahasa;
    public String namaDari, alamatDari, namaTo, alamatTo, note, promoCode, optionDriver, tempFrom, tempTo, routeReply;
    /**
     * startingPrice, startingKilometers and pricePerKilometer start at 0, and updateRoute treats
     * any of them still being 0 as tariff data not yet loaded; tarifDasar and diskon are whole
     * amounts shown with the "Rp." prefix.
     */
    public int state = 1, distance, tarifDasar, diskon, maxServiceDistance, startingKilometers, radius, startingPrice;
    /**
     * BayarOption indexes R.array.ArrayOpsiModePayment: selectCashPayment sets it to 0 and
     * selectOnlinePayment sets it to 1. retryConnection counts route retries since the last
     * updateRoute.
     */
    public int pricePerKilometer, BayarOption, indexOpsiDriver, retryConnection;
    /**
     * Values are in degrees. A point counts as set only when both of its components are non-zero,
     * so a real location exactly on the equator or prime meridian is treated as missing.
     */
    public double from_lat, from_lng, to_lat, to_lng, stop_lat, stop_lng, current_lat, current_lng;
    public RelativeLayout LoadingLayout, NextLayout, InitiateToLayout, InitiateFromLayout;
    public ImageView IVHapusKupon;
    public TextView TVOpsiPromo, TVOpsiMetodeBayar, TVJarak, TVTarifLayanan, TVNilaiPromo, TVTotalBayar, TVAddressCurrentLocation;
    public EditText ETFrom, ETDetailFrom, ETTo, ETDetailTo, ETPesan1, ETOpsiDriver, ETTo2, ETDetailTo2;
    public ScrollView BookCard;
    /**
     * Starts at 1 and is only lowered to 0, by drawDrivers when no listed driver has status 1.
     */
    public int driversAvail = 1;

    public LocationManager locationManager = null;
    public LocationListener locationListener = null;
    public GoogleMap map1 = null;
    public GoogleMap map2 = null;
    public Marker markerFrom, markerTo, markerStop;
    public Polyline poliline;
    /**
     * Stays 0 until the pickup point is first seeded from the current location, either by the
     * first GPS fix after map1 is ready or by the first favourite tap; the switch to 1 makes that
     * seeding happen once.
     */
    public int initialLokasi;
    /**
     * Stays null until filled from outside this class; drawDrivers reads it.
     */
    public DriverPlace[] placesDriver = null;
    public ListView LIHistoryTo;
    public HistoryRow[] historyList;
    public FavoriteRow[] FavoriteLocations;

    /**
     * Launchers are registered in field initialisers, so registration happens while the activity
     * is constructed, before it reaches STARTED, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher<Intent> pickFromLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceRideResultCallback(this, 0));

    public final ActivityResultLauncher<Intent> pickFromResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceResultCallback(this, 0));

    public final ActivityResultLauncher<Intent> pickToLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceRideResultCallback(this, 1));

    public final ActivityResultLauncher<Intent> pickToResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceResultCallback(this, 1));

    public final ActivityResultLauncher<Intent> pickDriverLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceRideResultCallback(this, 2));
    
    /**
     * Requests each map again while its field is still null, so once a map field has been set, no
     * new async request is made for it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if(map1 == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new ServiceMapReadyListener(this, 0));
        }
        if(map2 == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(new ServiceMapReadyListener(this, 1));
        }
    }
    /*=======================================================
    Update Route Work
    =======================================================*/
    /*
     * Update Route: redraw markers, then load the route once the tariff
     * data is known, otherwise load the tariff data first
     */
    public void updateRoute() {
        // Markers are redrawn on every call, even when no route can be requested yet.
        drawMarkers();
        // If all three tariff values are loaded, the route is requested only when both endpoints
        // are set; otherwise nothing else happens. If any tariff value is still 0, the tariff task
        // (mode 0) is started instead, and this call requests no route.
        if (startingPrice != 0 && startingKilometers != 0 && pricePerKilometer != 0) {
            if (from_lat != 0 && from_lng != 0 && to_lat != 0 && to_lng != 0) {
                // Resetting the counter here makes retryUpdateRoute count from this fresh request.
                retryConnection = 0;
                LoadingLayout.setVisibility(View.VISIBLE);
                Thread thread2 = new Thread(new ServiceRideRouteTask(ServiceRide.this, 0));
                thread2.start();
            }
        } else {
            Thread thread = new Thread(new RideBackgroundTask(this, 0));
            thread.start();
        }
    }

    /*
     * Update Route with retry, gives up after the third attempt
     */
    public void retryUpdateRoute() {
        // The counter is raised before the check. After updateRoute resets it to 0, the first
        // retry runs at 1, the second at 2, and the third reaches 3 and only shows the toast, so
        // at most two retry threads follow one request.
        retryConnection++;
        // A retry also stops at once if either endpoint has become unset.
        if(from_lat == 0 || from_lng == 0 || to_lat == 0 || to_lng == 0 || retryConnection >= 3) {
            Toast.makeText(ServiceRide.this, getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
            return;
        }
        LoadingLayout.setVisibility(View.VISIBLE);
        Thread thread2 = new Thread(new ServiceRideRouteTask(ServiceRide.this, 0));
        thread2.start();
    }

    /**
     * Shows a fixed no-driver notice on a transparent window background; its OK button uses
     * CancelDialogClickListener built with 9.
     */
    public final void showNoDriverDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,
                android.R.style.Theme_Holo_Light_Dialog);
        dialog.setTitle(getResources().getString(R.string.DialogNoDriverTitle));
        dialog.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
        dialog.setPositiveButton("OK", new CancelDialogClickListener(9));
        Dialog dialog2 = dialog.create();
        dialog2.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog2.show();
    }

    /*=======================================================
    Unit Service Creation
    =======================================================*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Setup order matters: settings and language come before setContentView, and views must be
        // assigned before anything that can touch them runs, such as the first location fix.
        super.onCreate(savedInstanceState);
        // Installed as the default handler, so it applies to uncaught exceptions on every thread,
        // including the background task threads started below.
        Thread.setDefaultUncaughtExceptionHandler(
        new CrashHandler(this));
        // Lets the thread running onCreate perform every operation the thread policy would
        // otherwise flag, such as the database reads that follow.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /*
         * Initialize Database
         */
        try {
            // Any failure while preparing the database file is swallowed, so screen setup
            // continues.
            data.copyDatabaseIfMissing();
        }
        catch (Exception e) {
        }
        /*
         * Current Position
         */
        Intent intent = getIntent();
        // Extras default to 0 when absent, which the fallback below treats as no known current
        // position.
        current_lat = intent.getDoubleExtra("curlat", 0);
        current_lng = intent.getDoubleExtra("curlng", 0);
        // Initialize variable
        from_lat = 0;
        // Every booking field is reset so a new activity instance starts with no endpoints, no
        // promo, cash payment and the first driver option.
        from_lng = 0;
        alamatDari = "";
        namaDari = "";
        to_lat = 0;
        to_lng = 0;
        alamatTo = "";
        namaTo = "";
        stop_lat = 0;
        stop_lng = 0;
        tempFrom = "";
        tempTo = "";
        optionDriver = "";
        note = "";
        BayarOption = 0;
        distance = 0;
        tarifDasar = 0;
        promoCode = "";
        diskon = 0;
        indexOpsiDriver = 0;
        retryConnection = 0;
        routeReply = "";
        initialLokasi = 0;
        driversAvail = 1;
        // Initialize Setting Data
        data.openDatabase();
        // Settings slots 0 and 1 hold the user id and token; slots 3 and 4 are used only as a
        // fallback position.
        String[] dt_settings = data.getSettings();
        data.close();
        userId = dt_settings[0];
        userToken = dt_settings[1];
        // The stored values are divided by 1,000,000: for example "-6175000" parses to -6175000.0
        // and becomes -6.175. A non-numeric value would throw here, outside any try.
        if(current_lat == 0 || current_lng == 0) {
            current_lat = Double.parseDouble(dt_settings[3]) / 1000000;
            current_lng = Double.parseDouble(dt_settings[4]) / 1000000;
        }

        data.openDatabase();
        // The counter value becomes the language code; only "2" selects English, and every other
        // value gives "in".
        kodeBahasa = String.valueOf(data.getCounterValue());
        data.close();

        // Language
        String language = kodeBahasa.equals("2") ? "en" : "in";
        // Any failure while switching locale is ignored and the screen keeps the device language.
        try {
            if(!language.equalsIgnoreCase(""))
            {
                // The locale is set both as the JVM default and in the resources configuration,
                // before the layout is inflated, so the strings in the layout and from
                // getResources() come out in the chosen language.
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
        }
        // Load Resource Data
        setContentView(R.layout.service_ride_layout);
        // Draw Maps
        if(map1 == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new ServiceMapReadyListener(this, 0));
        }
        // Map requests come after setContentView because the map fragments are looked up in the
        // inflated layout; onResume repeats the request for any map still null.
        if(map2 == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(new ServiceMapReadyListener(this, 1));
        }
        /*
         * Get Distance and Price
         */
        startingPrice = 0;
        // Tariff values are cleared before the mode 0 task starts, so updateRoute keeps taking its
        // load-tariff branch until they are filled.
        startingKilometers = 0;
        pricePerKilometer = 0;
        radius = 0;
        maxServiceDistance = 0;
        state = 1;
        Thread thread = new Thread(new RideBackgroundTask(this, 0));
        thread.start();
        /*
         * Header Setting
         */
        RelativeLayout header = (RelativeLayout) findViewById(R.id.inc_header);
        // The header title takes selected state, which TextView needs for marquee scrolling of
        // long text; the back button uses ServiceRideClickListener mode 0.
        final TextView TVJudul = (TextView) header.findViewById(R.id.TVJudul);
        TVJudul.setSelected(true);
        TVJudul.setText(getResources().getString(R.string.Layanan1));
        final ImageButton BTBack = (ImageButton) header.findViewById(R.id.BTBack);
        BTBack.setVisibility(View.VISIBLE);
        BTBack.setOnClickListener(new ServiceRideClickListener(this,0));
        /*
         * Initiate Destination
         */
        InitiateToLayout = (RelativeLayout) findViewById(R.id.RLInisiateTo);
        // Destination step: tapping the ask-to field starts ServiceRideClickListener2's
        // counterpart, mode 3 of ServiceRideClickListener.
        final EditText ETAskTo = (EditText) findViewById(R.id.ETAskTo);
        ETAskTo.setOnClickListener(new ServiceRideClickListener(this,3));
        LIHistoryTo = (ListView) findViewById(R.id.LIHistoryTo);
        try {
            data.openDatabase();
            // A null result leaves historyList null. An empty array leaves both the field and the
            // list view untouched, so no adapter is set.
            String[][] dt_history = data.getRecentEntries();
            data.close();
            if(null == dt_history) {
                historyList = null;
            } else {
                if (dt_history.length < 1) {
                } else {
                    historyList = new HistoryRow[dt_history.length];
                    for (int i = 0; i < dt_history.length; i++) {
                        // Apostrophes are stripped first, then every character other than letters,
                        // digits, space and comma. For example, "Jl. O'Hara #5" becomes "Jl. OHara
                        // #5" and then "Jl OHara 5".
                        String namahist = dt_history[i][1].replaceAll("'", "").replaceAll("[^A-Za-z0-9 ,]", "");
                        // Coordinates are stored as integers times 1,000,000. A value that is not
                        // an integer throws, and the surrounding catch then drops the whole
                        // history list, including the adapter.
                        double latHist = (double) Integer.parseInt(dt_history[i][2]) / 1000000;
                        double lngHist = (double) Integer.parseInt(dt_history[i][3]) / 1000000;
                        historyList[i] = new HistoryRow(namahist, latHist, lngHist);
                    }
                    // Mengatur adapter ke ListView
                    HistoryAdapter adaper = new HistoryAdapter(this, historyList);
                    LIHistoryTo.setAdapter(adaper);
                    // Taps on history rows go to ItemClickListener2 mode 6.
                    LIHistoryTo.setOnItemClickListener(new ItemClickListener2(this, 6));
                }
            }
        } catch(Exception e){}
        /*
         * Initiate Source Location
         */
        InitiateFromLayout = (RelativeLayout) findViewById(R.id.RLInisiateFrom);
        // Pickup step: the ask-from field and the use-current-location button drive the transition
        // out of state 2 through their listeners.
        final EditText ETAskFrom = (EditText) findViewById(R.id.ETAskFrom);
        ETAskFrom.setOnClickListener(new ServiceRideClickListener2(this,3));
        TVAddressCurrentLocation = (TextView) findViewById(R.id.TVAddressCurrentLocation);
        final Button BTUseCurrentLocation = (Button) findViewById(R.id.BTUseCurrentLocation);
        BTUseCurrentLocation.setOnClickListener(new ServiceRideClickListener(this,4));
        /*-------------------------------------------------------
        Fill Form
        -------------------------------------------------------*/
        BookCard = (ScrollView) findViewById(R.id.SCContainerOrder);
        // Do From Action
        ETFrom = (EditText) findViewById(R.id.ETFrom);
        // Tapping the pickup field in the booking card reopens selection through
        // ServiceRideClickListener2 mode 4.
        ETFrom.setOnClickListener(new ServiceRideClickListener2(this,4));
        ETDetailFrom = (EditText) findViewById(R.id.ETDetailFrom);
        // To
        ETTo = (EditText) findViewById(R.id.ETTo);
        ETTo.setOnClickListener(new ServiceRideClickListener(this,5));
        ETDetailTo = (EditText) findViewById(R.id.ETDetailTo);

        // The optional second destination starts hidden behind the add-more button. The text link
        // swaps which of the two layouts is visible, and the delete icon hands both layouts to
        // ServiceLayoutClickListener.
        RelativeLayout RLTo2Container = (RelativeLayout) findViewById(R.id.RLTo2Container);
        RelativeLayout RLButtonAddMoreLocation = (RelativeLayout) findViewById(R.id.RLButtonAddMoreLocation);
        TextView TVAddMoreLocation = (TextView) findViewById(R.id.TVAddMoreLocation);
        TVAddMoreLocation.setOnClickListener(new VisibilitySwapClickListener(RLButtonAddMoreLocation, RLTo2Container, 1));
        ImageView IVHapusDetailTo2 = (ImageView) findViewById(R.id.IVHapusDetailTo2);
        IVHapusDetailTo2.setOnClickListener(new ServiceLayoutClickListener(this, RLButtonAddMoreLocation, RLTo2Container,1));

        ETTo2 = (EditText) findViewById(R.id.ETTo2);
        ETTo2.setOnClickListener(new ServiceRideClickListener2(this,5));
        ETDetailTo2 = (EditText) findViewById(R.id.ETDetailTo2);
        ETPesan1 = (EditText) findViewById(R.id.ETUserNote);
        ETOpsiDriver = (EditText) findViewById(R.id.ETOpsiDriver);
        ETOpsiDriver.setOnClickListener(new ServiceRideClickListener(this,6));
        TVOpsiPromo = (TextView) findViewById(R.id.TVOpsiPromo);
        TVOpsiPromo.setOnClickListener(new ServiceRideClickListener2(this,0));
        IVHapusKupon = (ImageView) findViewById(R.id.IVResetKuponPromo);
        IVHapusKupon.setOnClickListener(new ServiceRideClickListener(this,1));
        TVOpsiMetodeBayar = (TextView) findViewById(R.id.TVOpsiPayment);
        TVOpsiMetodeBayar.setOnClickListener(new ServiceRideClickListener2(this,1));
        TVJarak = (TextView) findViewById(R.id.TVDistance);
        TVTarifLayanan = (TextView) findViewById(R.id.TVPrice);
        TVNilaiPromo = (TextView) findViewById(R.id.TVNilaiPromo);
        TVTotalBayar = (TextView) findViewById(R.id.TVTotal);
        NextLayout = (RelativeLayout) findViewById(R.id.RLNext);
        final Button BTNext = (Button) findViewById(R.id.BTNext);
        BTNext.setOnClickListener(new ServiceRideClickListener(this,2));
        // The loading overlay gets its own click listener, so taps on it are handled by
        // ServiceRideClickListener2 mode 2 instead of reaching the views beneath.
        LoadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        LoadingLayout.setOnClickListener(new ServiceRideClickListener2(this,2));
        // The mode 1 route task starts only when a current position is known, either from the
        // intent or from the settings fallback.
        if(current_lat != 0 && current_lng != 0) {
            Thread thread2 = new Thread(new ServiceRideRouteTask(this, 1));
            thread2.start();
        }
        // Set Driver Option
        String opnDrivers[] = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
        // The driver option is reset to the first entry of R.array.ArrayOpsiDriverKhusus, with
        // optionDriver left empty.
        indexOpsiDriver = 0;
        optionDriver = "";
        String optDriver = "";
        optDriver = opnDrivers[indexOpsiDriver];
        ETOpsiDriver.setText(optDriver);
        // Started only after every view is assigned, because the first fix can call refreshDriver,
        // which uses LoadingLayout.
        startLocationUpdates();
        try {
            data.openDatabase();
            // Favourite places are read from the database. A null result shows the two
            // add-favourite links instead. An empty array shows neither the links nor any list.
            String[][] dataArray = data.getRecentNonEmptyEntries();
            data.close();
            if(null == dataArray) {
                TextView TVAddFavoriteLocationTo = (TextView) findViewById(R.id.TVAddFavoriteLocationTo);
                TVAddFavoriteLocationTo.setVisibility(View.VISIBLE);
                TVAddFavoriteLocationTo.setOnClickListener(new ServiceRideClickListener(this,7));
                TextView TVAddFavoriteLocationFrom = (TextView) findViewById(R.id.TVAddFavoriteLocationFrom);
                TVAddFavoriteLocationFrom.setVisibility(View.VISIBLE);
                TVAddFavoriteLocationFrom.setOnClickListener(new ServiceRideClickListener2(this,6));
            } else {
                if (dataArray.length < 1) {
                } else {
                    String namahist = "";
                    String almthist = "";
                    Double latHist = 0.0;
                    Double lngHist = 0.0;
                    FavoriteLocations = new FavoriteRow[dataArray.length];
                    for (int i = 0; i < dataArray.length; i++) {
                        namahist = dataArray[i][0].replaceAll("'", "").replaceAll("[^A-Za-z0-9 ,]", "");
                        // Addresses go through the same cleaning as names, except that parentheses
                        // are also kept.
                        almthist = dataArray[i][1].replaceAll("'", "").replaceAll("[^A-Za-z0-9() ,]", "");
                        latHist = (double) Integer.parseInt(dataArray[i][2]) / 1000000;
                        lngHist = (double) Integer.parseInt(dataArray[i][3]) / 1000000;
                        FavoriteLocations[i] = new FavoriteRow(namahist, almthist, latHist, lngHist);
                    }
                    // Both horizontal lists, for destination and pickup, show the same
                    // FavoriteLocations array through separate adapters. A tap's effect depends on
                    // state, not on which list was tapped.
                    RecyclerView recyclerView1 = (RecyclerView) findViewById(R.id.RVLocationTo);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ServiceRide.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapterToFav = new FavoriteAdapter(FavoriteLocations);
                    recyclerView1.setLayoutManager(layoutManager);
                    recyclerView1.setAdapter(adapterToFav);

                    RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.RVLocationFrom);
                    layoutManager = new LinearLayoutManager(ServiceRide.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapterFromFav = new FavoriteAdapter(FavoriteLocations);
                    recyclerView2.setLayoutManager(layoutManager);
                    recyclerView2.setAdapter(adapterFromFav);
                }
            }
        }
        catch(Exception e){
        }
    }
    /*=======================================================
    show dialog
    =======================================================*/
    /*
     * Show Error Dialog
     */
    public void showErrorDialog(String pesan) {
        // The dialog's OK button uses DialogCancelListener built with 8. Any failure while
        // building or showing the dialog is swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(pesan)
                    .setPositiveButton("OK", new DialogCancelListener(8));
            Dialog ab = builder.create();
            ab.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ab.show();
            // The message view is looked up after show(), once the dialog layout exists, and then
            // centred horizontally.
            TextView messageText = (TextView) ab.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        catch (Exception e) {
        }
    }

    /**
     * Switching to online payment applies an automatic 5% discount, but only while no promo code
     * is set. With a promo code, only the payment label changes.
     */
    public void selectOnlinePayment() {
        BayarOption = 1;
        String opnMetodebayar[] = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        String payment = opnMetodebayar[BayarOption];
        TVOpsiMetodeBayar.setText(payment);
        if(promoCode.equals("")) {
            // Integer arithmetic multiplies before dividing, so the fraction is dropped at the
            // end. For example, tarifDasar 23,000 gives diskon 1,150, and tarifDasar 30 gives 150
            // / 100 = 1.
            diskon = 5 * tarifDasar / 100;
            // Amounts are grouped with US commas that are then turned into dots. For example,
            // 21,850 formats as "21,850" and is shown as "Rp. 21.850".
            TVNilaiPromo.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", diskon).replace(',', '.')));
            TVTotalBayar.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", tarifDasar - diskon).replace(',', '.')));
        }
    }

    /*=======================================================
    Location Updated and set current position
    =======================================================*/
    public void startLocationUpdates() {
        // Without fine-location permission, it asks for it with request code 1, and
        // onRequestPermissionsResult calls this method again once it is granted. With permission,
        // it listens on the GPS provider only, and if GPS is disabled it registers nothing.
        try {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ServiceRide.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }else {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationListener = new LocationListener() {
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onLocationChanged(Location location) {
                            try {
                                current_lat = location.getLatitude();
                                current_lng = location.getLongitude();
                                // Fixes that arrive before map1 is ready only update the current
                                // coordinates, and the listener stays registered.
                                if (map1 != null) {
                                    data.openDatabase();
                                    // The fix is saved as degrees times 1,000,000, truncated
                                    // toward zero. For example, -6.2087634 becomes "-6208763".
                                    data.updateExtras(String.valueOf((int) (current_lat * 1000000)),
                                            String.valueOf((int) (current_lng * 1000000)));
                                    data.close();
                                    // The first usable fix seeds the pickup point and loads
                                    // drivers. initialLokasi prevents a later favourite tap from
                                    // doing so again.
                                    if (initialLokasi == 0) {
                                        initialLokasi = 1;
                                        from_lat = current_lat;
                                        from_lng = current_lng;
                                        refreshDriver();
                                    }
                                    LatLng latLng = new LatLng(current_lat, current_lng);
                                    // The camera jumps to zoom 12 at the fix, then animates to
                                    // zoom 15 over 1000 ms.
                                    map1.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0F));
                                    map1.animateCamera(CameraUpdateFactory.zoomTo(15.0F), 1000, null);
                                    // Removing the listener here means only one fix is handled
                                    // once map1 exists.
                                    if (locationManager != null && locationListener != null) {
                                        locationManager.removeUpdates(locationListener);
                                    }

                                }
                            }
                            catch (Exception e) {
                            }

                        }
                    };
                    // Minimum time 0 ms and minimum distance 0 m, so every GPS update is delivered
                    // until the listener is removed.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Callback to handle the result of the permission request.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the location request made in startLocationUpdates, is handled. An
        // empty or denied result leaves location updates off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start location updates
                startLocationUpdates();
            }
        }
    }

    /*=======================================================
    Back Pressed Home 
    =======================================================*/
    @Override
    public void onBackPressed() {
        // Back always opens Home and closes this screen, discarding the booking state instead of
        // returning to whatever screen was below.
        Intent home = new Intent(ServiceRide.this, Home.class);
        startActivity(home);
        finish();
    }
    @Override
    public void onDestroy() {
        // The GPS listener is unregistered here in case no usable fix arrived while the screen was
        // open.
        try {
            if (locationManager != null) {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    /*
     * Draw Markers
     */
    public void drawMarkers() {
        // Works on map2 only and does nothing until that map is ready. Existing markers and the
        // route line are removed first, so repeated calls never stack them, and then a marker is
        // added for each endpoint that is set.
        try {
            if (map2 != null) {
                try {
                    if (markerFrom != null) {
                        markerFrom.remove();
                    }
                    if (markerTo != null) {
                        markerTo.remove();
                    }
                    if (markerStop != null) {
                        markerStop.remove();
                    }
                    if (poliline != null) {
                        poliline.remove();
                    }
                } catch (Exception e) {
                }
                // Pickup alone: the camera jumps to zoom 12 on it and animates to 14. Once a
                // destination is also set, the camera is left where it is.
                if (from_lat != 0 && from_lng != 0) {
                    LatLng latLng = new LatLng(from_lat, from_lng);
                    BitmapDescriptor bimap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(bimap);
                    options.zIndex(1.0f);
                    markerFrom = map2.addMarker(options);
                    if (to_lat == 0 && to_lng == 0) {
                        float zoomLevel = 12;
                        map2.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                        map2.animateCamera(CameraUpdateFactory.zoomTo(14.0F), 1000, null);
                    }

                }
                if (to_lat != 0 && to_lng != 0 ) {
                    LatLng latLng = new LatLng(to_lat, to_lng);
                    BitmapDescriptor bimap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(bimap);
                    options.zIndex(1.0f);
                    markerTo = map2.addMarker(options);
                    // Destination without pickup: the camera jumps to zoom 8 on it.
                    if (from_lat == 0 && from_lng == 0) {
                        float zoomLevel = 8;
                        map2.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                    }
                }
                // The stop point gets its own marker icon and uses the same zoom-8 rule when no
                // pickup is set. If both destination and stop are set without pickup, the stop
                // wins, since it moves the camera last.
                if (stop_lat != 0 && stop_lng != 0 ) {
                    LatLng latLng = new LatLng(stop_lat, stop_lng);
                    BitmapDescriptor bimap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to2_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(bimap);
                    options.zIndex(1.0f);
                    markerStop = map2.addMarker(options);
                    if (from_lat == 0 && from_lng == 0) {
                        float zoomLevel = 8;
                        map2.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                    }
                }

            }
        }
        catch (Exception e) {
        }
    }
    /*
     * Draw Driver on Map
     */
    public void drawDrivers() {
        // Adds a marker on map1 for each driver with status 1. If placesDriver is still null,
        // reading its length throws, the catch ends the call, and the map and driversAvail are
        // left unchanged.
        try {
            if (map1 != null) {
                DriverPlace[] drivers = placesDriver;
                int length = drivers.length;
                int driveravailable = 0;
                for (int x = 0; x < length; x++) {
                    DriverPlace driver = drivers[x];
                    // Only status 1 drivers are drawn. Others are skipped and do not count toward
                    // availability.
                    if (driver.status == 1) {
                        BitmapDescriptor bmp88 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek);
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(driver.lat, driver.lng));
                        options.title("");
                        options.snippet("");
                        options.icon(bmp88);
                        map1.addMarker(options);
                        driveravailable = 1;
                    }
                }
                // A non-empty or empty list without any status 1 driver sets driversAvail to 0.
                if(driveravailable == 0) {
                    driversAvail = 0;
                }
            }
        } catch (Exception e) {
        }
    }
    /*=======================================================
    Refresh Driver
    =======================================================*/
    public void refreshDriver() {
        // The loading overlay is shown before the mode 1 background task starts.
        LoadingLayout.setVisibility(View.VISIBLE);
        Thread refreshThread = new Thread(new RideBackgroundTask(this, 1));
        refreshThread.start();
    }
    /*=======================================================
    Reset Promo
    =======================================================*/
    public void resetPromo() {
        // Clearing the promo restores the total to the plain tariff and hides the clear-coupon
        // icon. It does not reapply the 5% discount, even when online payment is selected.
        TVNilaiPromo.setText("Rp. 0");

        diskon = 0;
        promoCode = "";
        TVOpsiPromo.setText("");
        TVTotalBayar.setText(String.format("Rp. %s",
                String.format(Locale.US, "%,d", tarifDasar).replace(',', '.')));
        IVHapusKupon.setVisibility(View.GONE);
    }

    /**
     * Switching to cash removes the automatic discount, but only while no promo code is set,
     * giving total = tarifDasar. With a promo code, the promo discount and total stay as they are,
     * and only the payment label changes.
     */
    public void selectCashPayment() {
        BayarOption = 0;
        String opnMetodebayar[] = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        String payment = opnMetodebayar[BayarOption];
        TVOpsiMetodeBayar.setText(payment);
        if(promoCode.equals("")) {
            diskon = 0;
            TVNilaiPromo.setText("Rp. 0");
            promoCode = "";
            TVOpsiPromo.setText("");
            IVHapusKupon.setVisibility(View.GONE);
            TVTotalBayar.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", tarifDasar).replace(',', '.')));
        }
    }
    /*=======================================================
    Initialize Customer History
    =======================================================*/
    public static final class HistoryRow {
        /**
         * Name and coordinates of a recent destination, already cleaned and scaled to degrees in
         * onCreate.
         */
        public final double lat, lng;
        public final String namaLokasi;
        public HistoryRow(final String namaLokasi,
                           final double lat, final double lng) {
            this.namaLokasi = namaLokasi;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * ArrayAdapter over the history rows that shows only each row's name. The context must be an
     * Activity, because getView casts it to get a layout inflater.
     */
    public static final class HistoryAdapter extends ArrayAdapter<HistoryRow> {
        public final Context context;
        public final int layoutResourceId = R.layout.inc_row_history_location;
        public final HistoryRow[] data;
        public static final class HistoryHolder {
            public TextView TVNamaLokasi;
        }
        public HistoryAdapter(final Context context, final HistoryRow[] data) {
            super(context, R.layout.inc_row_history_location, data);
            this.context = context;
            this.data = data;
        }

        /**
         * Reuses a recycled row when one is given and reads its holder from the view tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            HistoryHolder holder = null;
            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new HistoryHolder();
                holder.TVNamaLokasi = (TextView)row.findViewById(R.id.TVNamaLokasi);

                row.setTag(holder);
            }
            else
            {
                holder = (HistoryHolder)row.getTag();
            }

            HistoryRow listRow = data[position];

            // Mengatur data ke TextView
            holder.TVNamaLokasi.setText(listRow.namaLokasi);

            return row;
        }
    }

    public static final class FavoriteRow {
        public final String namaTempat, alamatTempat;
        /**
         * Coordinates are boxed Doubles; they are unboxed when assigned to the activity's double
         * fields on click.
         */
        public final Double latTempat, lngTempat;
        public FavoriteRow(final String namaTempat, final String alamatTempat,
                   final Double latTempat, final Double lngTempat) {
            this.namaTempat = namaTempat;
            this.alamatTempat = alamatTempat;
            this.latTempat = latTempat;
            this.lngTempat = lngTempat;
        }
    }

    /**
     * One driver position for drawDrivers; only a status of 1 gets a marker.
     */
    public static final class DriverPlace {
        public final int status;
        public final double lat;
        public final double lng;

        public DriverPlace(int status, double lat, double lng) {
            this.status = status;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Inner, non-static class, so its holders can read and write the activity's fields and views
     * directly.
     */
    public final class FavoriteAdapter extends RecyclerView.Adapter {
        public final FavoriteRow[] datas;
        public final int layoutResId = R.layout.inc_rv_favorite_location;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutResId, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding reads datas, while clicks read the activity's FavoriteLocations; onCreate
            // passes that same array as datas, so positions match.
            FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
            FavoriteRow data = datas[position];
            viewHolder.namaTempat.setText(data.namaTempat);
        }

        @Override
        public int getItemCount() {
            // The count comes from the activity's FavoriteLocations, the same array onCreate
            // passes as datas.
            return FavoriteLocations.length;
        }

        public final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView namaTempat;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                namaTempat = itemView.findViewById(R.id.TVNamaLokasi);

                // Mengatur OnClickListener untuk item View
                itemView.setOnClickListener(this);
            }

            /**
             * A tap fills the endpoint for the current step. In state 1 it sets the destination
             * and moves to the pickup step. In state 2 it sets the pickup, resets the driver
             * option, requests the route and shows the booking card. In state 3 it does nothing.
             */
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the item is being removed or the layout is
                // pending, and such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    // Mendapatkan data berdasarkan posisi item yang di-klik
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    FavoriteRow clickedData = FavoriteLocations[position];
                    int state = ServiceRide.this.state;
                    // Destination chosen: the view switches to the pickup panel, and the booking
                    // card is hidden.
                    if(state == 1) {
                        ServiceRide.this.state = 2;
                        alamatTo = clickedData.alamatTempat;
                        to_lat = clickedData.latTempat;
                        to_lng = clickedData.lngTempat;
                        ETTo.setText(alamatTo);
                        InitiateFromLayout.setVisibility(View.VISIBLE);
                        InitiateToLayout.setVisibility(View.INVISIBLE);
                        BookCard.setVisibility(View.GONE);
                        // If GPS has not yet seeded the pickup point, the current position is used
                        // once and drivers are loaded.
                        if(initialLokasi == 0) {
                            initialLokasi = 1;
                            from_lat = current_lat;
                            from_lng = current_lng;
                            refreshDriver();
                        }
                    } else if(state == 2) {
                        // The pickup comes from the favourite, replacing any GPS seed.
                        alamatDari = clickedData.alamatTempat;
                        from_lat = clickedData.latTempat;
                        from_lng = clickedData.lngTempat;
                        ETFrom.setText(alamatDari);
                        // Set Driver Option
                        String opnDrivers[] = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                        indexOpsiDriver = 0;
                        optionDriver = "";
                        String optDriver = "";
                        optDriver = opnDrivers[indexOpsiDriver];
                        ETOpsiDriver.setText(optDriver);
                        // The route request runs while state is still 2; state becomes 3 right
                        // after, and the panels switch to the booking card.
                        ServiceRide.this.updateRoute();
                        ServiceRide.this.state = 3;
                        InitiateFromLayout.setVisibility(View.GONE);
                        InitiateToLayout.setVisibility(View.GONE);
                        BookCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public FavoriteAdapter(FavoriteRow[] datas) {
            this.datas = datas;
        }
    }

}
