/*
 * Drives a send-order screen where the user picks a destination, then an origin, then fills in an
 * order form; the public step field (1, 2, 3) records which panel is showing. onCreate loads
 * settings, language and saved locations from DatabaseHelper, wires each view to numbered click,
 * item and result handler objects, and starts background ServiceSendSubmitter and RouteLoader
 * threads, which receive this activity and work through its public fields. A GPS fix or the first
 * destination pick copies the current position into the origin and calls loadDrivers, once only,
 * guarded by locationSet. Two map fragments fill asynchronously: driverMap gets driver markers and
 * routeMap gets the origin and destination markers.
 */
package com.lordedor.indojek;

import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import app.handlers.ItemClickListener;
import app.handlers.MapReadyListener;
import app.handlers.BitmapUtil;
import app.handlers.RouteLoader;
import app.handlers.SendResultHandler;
import app.handlers.ServiceSendClickListener2;
import app.handlers.ServiceSendClickListener;
import app.handlers.ServiceSendSubmitter;

/**
 * Suppresses the lint warning for the literal "Rp. " strings concatenated into setText calls
 * further down.
 */
@SuppressLint("SetTextI18n")
public class ServiceSend extends AppCompatActivity {

    /**
     * Assigned once, to 0, in the static initializer at the end of the class.
     */
    public static final int DEFAULT_FLAG;
    public final BitmapUtil session = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);
    /**
     * 1 while the destination panel is showing, 2 while the origin panel is showing, 3 once the
     * order form is visible; FavoriteViewHolder.onClick advances it.
     */
    public int step = 1;
    public RelativeLayout toContainer;
    public ListView historyList;
    /**
     * Stays null when the recent-entries query returns null or an empty array, and also when
     * parsing a row fails.
     */
    public HistoryLocation[] historyItems;
    public RelativeLayout fromContainer;
    public TextView currentAddressView;
    public ScrollView orderScrollView;
    public EditText fromEditText;
    public EditText fromDetailEditText;
    public EditText toEditText;
    public EditText toDetailEditText;
    public EditText itemEditText;
    public EditText recipientEditText;
    public EditText recipientPhoneEditText;
    public EditText noteEditText;
    public EditText driverOptionEditText;
    public TextView promoView;
    public ImageView resetPromoImage;
    public TextView paymentView;
    public TextView distanceView;
    public TextView priceView;
    public TextView promoValueView;
    public TextView totalView;
    public RelativeLayout nextContainer;
    public RelativeLayout loadingOverlay;
    public String userId;
    public String languageCode;
    /**
     * 0 selects the first entry of ArrayOpsiModePayment (cash) and 1 the second; the two select
     * methods set it together with the label.
     */
    public int paymentMode;
    /**
     * Starts from the "curlat"/"curlng" intent extras, falls back to stored settings, and is
     * overwritten by each GPS fix.
     */
    public double currentLat;
    public double currentLng;
    /**
     * A zero latitude or longitude is treated as "not set" by refreshRoute, retryRoute and
     * drawMarkers.
     */
    public double fromLat;
    public double fromLng;
    public double toLat;
    public double toLng;
    public String fromAddress;
    public String fromSuggestion;
    public String toAddress;
    public String fromDetail;
    public String toDetail;
    public String itemName;
    public String recipientName;
    public String recipientPhone;
    public String driverOption;
    public String promoCode;
    public String userNote;
    /**
     * These three tariff fields are zeroed in onCreate; while any of them is still zero,
     * refreshRoute starts ServiceSendSubmitter mode 1 again instead of mode 3.
     */
    public int startingPrice;
    public int startingKilometers;
    public int pricePerKilometer;
    public int maxServiceDistance;
    /**
     * Fare before discount, in whole currency units; the promo and total labels are derived from
     * it.
     */
    public int baseFare;
    public int distance;
    public int promoDiscount;
    /**
     * 0 until the origin has first been copied from the current position; set to 1 so loadDrivers
     * runs at most once through either the GPS path or the first favorite pick.
     */
    public int locationSet;
    public String pendingPromo;
    public LocationManager locationManager = null;
    public LocationListener locationListener = null;
    public GoogleMap driverMap = null;
    public GoogleMap routeMap = null;
    public Marker fromMarker;
    public Marker toMarker;
    public Polyline routePolyline;
    public DriverInfo[] drivers = null;
    /**
     * Set to 0 by drawDriverMarkers when no driver of type 1 is found; only onCreate sets it back
     * to 1.
     */
    public int driversAvailable = 1;
    /**
     * Reset to 0 by refreshRoute and incremented by retryRoute, which gives up once it reaches 3.
     */
    public int retryCount;
    public FavoriteLocation[] favoriteLocations;
    public String userToken;
    /**
     * The three launchers are registered as field initializers because registerForActivityResult
     * has to be called before the activity reaches STARTED; each shares SendResultHandler with a
     * different mode (0, 5, 1).
     */
    public final ActivityResultLauncher<Intent> fromPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SendResultHandler(this, 0));
    public final ActivityResultLauncher<Intent> promoPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SendResultHandler(this, 5));
    public final ActivityResultLauncher<Intent> toPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SendResultHandler(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught-exception handler for every thread in the process,
        // including the worker threads this activity starts.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Keeps the soft keyboard hidden when the window gains focus, so the tappable address
        // fields don't pop it up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A failed copy is ignored; the openDatabase calls below then run against whatever
        // database is present.
        try {
            database.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }
        Intent intent = getIntent();
        currentLat = intent.getDoubleExtra("curlat", 0);
        currentLng = intent.getDoubleExtra("curlng", 0);
        fromLat = 0;
        fromLng = 0;
        fromAddress = "";
        fromSuggestion = "";
        toLat = 0;
        toLng = 0;
        toAddress = "";
        fromDetail = "";
        toDetail = "";
        itemName = "";
        recipientName = "";
        recipientPhone = "";
        driverOption = "";
        userNote = "";
        distance = 0;
        baseFare = 0;
        promoCode = "";
        promoDiscount = 0;
        paymentMode = 0;
        retryCount = 0;
        pendingPromo = "";
        locationSet = 0;
        driversAvailable = 1;
        database.openDatabase();
        String[] data = database.getSettings();
        database.close();
        userId = data[0];
        userToken = data[1];
        // Falls back to the last stored position when either extra is missing or zero.
        if (currentLat == 0 || currentLng == 0) {
            // Stored coordinates are in micro-degrees
            currentLat = Double.parseDouble(data[3]) / 1000000.0;
            currentLng = Double.parseDouble(data[4]) / 1000000.0;
        }
        database.openDatabase();
        // A counter value of 2 selects English; any other value selects the "in" locale.
        languageCode = String.valueOf(database.getCounterValue());
        database.close();
        String langCode;
        if (languageCode.equals("2")) {
            langCode = "en";
        } else {
            langCode = "in";
        }
        // The locale is changed before setContentView so the layout and the string lookups below
        // resolve in the chosen language.
        try {
            if (!langCode.equalsIgnoreCase("")) {
                Locale locale = new Locale(langCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.service_send_layout);
        // Each map is requested only while its field is still null; onResume repeats the same
        // check so a map not yet delivered is requested again.
        if (driverMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new MapReadyListener(this, 1));
        }
        if (routeMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(new MapReadyListener(this, 0));
        }
        // Tariff fields start at zero and ServiceSendSubmitter mode 1 is started right away on its
        // own thread.
        startingPrice = 0;
        startingKilometers = 0;
        pricePerKilometer = 0;
        maxServiceDistance = 0;
        step = 1;
        new Thread(new ServiceSendSubmitter(this, 1)).start();
        View header = findViewById(R.id.inc_header);
        TextView title = header.findViewById(R.id.TVJudul);
        title.setSelected(true);
        title.setText(getResources().getString(R.string.Layanan3));
        View back = header.findViewById(R.id.BTBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new ServiceSendClickListener(this, 0));

        this.toContainer = findViewById(R.id.RLInisiateTo);
        ((EditText) findViewById(R.id.ETAskTo)).setOnClickListener(new ServiceSendClickListener2(this, 1));
        this.historyList = findViewById(R.id.LIHistoryTo);
        try {
            database.openDatabase();
            String[][] locationsArray = database.getRecentEntries();
            database.close();
            // An empty array leaves historyItems untouched and no adapter attached; only a null
            // result clears historyItems explicitly.
            if (locationsArray != null) {
                if (locationsArray.length >= 1) {
                    historyItems = new HistoryLocation[locationsArray.length];
                    for (int i = 0; i < locationsArray.length; ++i) {
                        // Names are cut down to letters, digits, spaces and commas; a non-integer
                        // coordinate throws, the catch below swallows it, and the history list
                        // stays without an adapter.
                        String name = locationsArray[i][1].replaceAll("'", "");
                        name = name.replaceAll("[^A-Za-z0-9 ,]", "");
                        // Coordinates use the same micro-degree scaling as the settings, e.g.
                        // 106827153 / 1000000.0 gives 106.827153.
                        double latitude = Integer.parseInt(locationsArray[i][2]) / 1000000.0;
                        double longitude = Integer.parseInt(locationsArray[i][3]) / 1000000.0;
                        historyItems[i] = new HistoryLocation(name, latitude, longitude);
                    }
                    HistoryAdapter adapter = new HistoryAdapter(this, historyItems);
                    historyList.setAdapter(adapter);
                    historyList.setOnItemClickListener(new ItemClickListener(this, 4));
                }
            } else {
                historyItems = null;
            }
        } catch (Exception ignored) {
        }
        this.fromContainer = findViewById(R.id.RLInisiateFrom);
        ((EditText) findViewById(R.id.ETAskFrom)).setOnClickListener(new ServiceSendClickListener(this, 2));
        currentAddressView = findViewById(R.id.TVAddressCurrentLocation);
        ((Button) findViewById(R.id.BTUseCurrentLocation)).setOnClickListener(new ServiceSendClickListener2(this, 2));

        orderScrollView = findViewById(R.id.SCContainerOrder);
        fromEditText = findViewById(R.id.ETFrom);
        fromEditText.setOnClickListener(new ServiceSendClickListener(this, 3));
        fromDetailEditText = findViewById(R.id.ETDetailFrom);
        toEditText = findViewById(R.id.ETTo);
        toEditText.setOnClickListener(new ServiceSendClickListener2(this, 3));
        toDetailEditText = findViewById(R.id.ETDetailTo);
        itemEditText = findViewById(R.id.ETBarang);
        recipientEditText = findViewById(R.id.ETPenerima);
        recipientPhoneEditText = findViewById(R.id.ETTelpPenerima);
        noteEditText = findViewById(R.id.ETUserNote);
        driverOptionEditText = findViewById(R.id.ETOpsiDriver);
        driverOptionEditText.setOnClickListener(new ServiceSendClickListener(this, 4));
        promoView = findViewById(R.id.TVOpsiPromo);
        promoView.setOnClickListener(new ServiceSendClickListener2(this, 4));
        resetPromoImage = findViewById(R.id.IVResetKuponPromo);
        resetPromoImage.setOnClickListener(new ServiceSendClickListener(this, 5));
        paymentView = findViewById(R.id.TVOpsiPayment);
        paymentView.setOnClickListener(new ServiceSendClickListener2(this, 5));
        distanceView = findViewById(R.id.TVDistance);
        priceView = findViewById(R.id.TVPrice);
        promoValueView = findViewById(R.id.TVNilaiPromo);
        totalView = findViewById(R.id.TVTotal);
        nextContainer = findViewById(R.id.RLNext);
        ((Button) findViewById(R.id.BTNext)).setOnClickListener(new ServiceSendClickListener2(this, 0));
        loadingOverlay = findViewById(R.id.DialogLoading);
        loadingOverlay.setOnClickListener(new ServiceSendClickListener(this, 1));

        // A route load is started only when a usable current position is already known from the
        // intent or the settings.
        if (currentLat != 0 && currentLng != 0) {
            new Thread(new RouteLoader(this, 0)).start();
        }
        String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
        // The driver option text is reset to the first array entry while the stored option value
        // stays empty.
        driverOption = "";
        driverOptionEditText.setText((options)[0]);
        // For English (counter value 2) the two panel titles are shrunk to 16sp.
        if (languageCode.equals("2")) {
            TextView titleTo = (TextView) findViewById(R.id.TVTitleAskTo);
            TextView titleFrom = (TextView) findViewById(R.id.TVTitleAskFrom);
            titleTo.setTextSize(16);
            titleFrom.setTextSize(16);
        }
        // May only request permission here; onRequestPermissionsResult calls it again after a
        // grant.
        startLocationUpdates();
        try {
            database.openDatabase();
            String[][] addresses = database.getRecentNonEmptyEntries();
            database.close();
            // A null result shows the two "add favorite" links; an empty array shows neither the
            // links nor the lists.
            if (addresses != null) {
                if (addresses.length >= 1) {
                    favoriteLocations = new FavoriteLocation[addresses.length];
                    for (int i = 0; i < addresses.length; ++i) {
                        String address = addresses[i][0];
                        address = address.replaceAll("'", "");
                        // The first column is cut down to letters, digits, spaces and commas, the
                        // second also keeps parentheses; any parse failure abandons the whole
                        // block silently.
                        address = address.replaceAll("[^A-Za-z0-9 ,]", "");
                        String address2 = addresses[i][1];
                        address2 = address2.replaceAll("'", "");
                        address2 = address2.replaceAll("[^A-Za-z0-9() ,]", "");
                        Double lat = Integer.parseInt(addresses[i][2]) / 1000000.0;
                        Double lng = Integer.parseInt(addresses[i][3]) / 1000000.0;
                        favoriteLocations[i] = new FavoriteLocation(address, address2, lat, lng);
                    }
                    // Each RecyclerView gets its own LayoutManager, since one LayoutManager cannot
                    // be attached to two RecyclerViews; both adapters read the same
                    // favoriteLocations array.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ServiceSend.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapter = new FavoriteAdapter(favoriteLocations);
                    RecyclerView recyclerView = findViewById(R.id.RVLocationTo);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(ServiceSend.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapter2 = new FavoriteAdapter(favoriteLocations);
                    RecyclerView recyclerView2 = findViewById(R.id.RVLocationFrom);
                    recyclerView2.setLayoutManager(layoutManager2);
                    recyclerView2.setAdapter(adapter2);
                }
            } else {
                TextView favToBtn = findViewById(R.id.TVAddFavoriteLocationTo);
                favToBtn.setVisibility(View.VISIBLE);
                favToBtn.setOnClickListener(new ServiceSendClickListener(this, 6));
                TextView favFromBtn = findViewById(R.id.TVAddFavoriteLocationFrom);
                favFromBtn.setVisibility(View.VISIBLE);
                favFromBtn.setOnClickListener(new ServiceSendClickListener2(this, 6));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Stops GPS updates if the listener was never removed after a fix, e.g. when driverMap
            // was never ready.
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Requests ACCESS_FINE_LOCATION with request code 1 when it is missing; otherwise registers a
     * GPS listener, but only if the GPS provider is enabled, and does nothing when it is not.
     */
    public final void startLocationUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationListener = new LocationListener() {
                        @Override
                        public final void onLocationChanged(Location location) {
                            try {
                                // The position is always recorded, but the rest runs only once
                                // driverMap exists; before that the listener stays registered and
                                // keeps waiting for a later fix.
                                currentLat = location.getLatitude();
                                currentLng = location.getLongitude();
                                if (driverMap != null) {
                                    database.openDatabase();
                                    // Stores the fix as integers scaled by 1,000,000; the cast
                                    // truncates, so 6.1234567 is stored as 6123456.
                                    database.updateExtras(String.valueOf((int) (currentLat * 1000000.0)), String.valueOf((int) (currentLng * 1000000.0)));
                                    database.close();
                                    // Only the first fix copies the position into the origin and
                                    // loads drivers; locationSet also blocks the favorite-pick
                                    // path from doing it again.
                                    if (locationSet == 0) {
                                        locationSet = 1;
                                        fromLat = currentLat;
                                        fromLng = currentLng;
                                        loadDrivers();
                                    }
                                    LatLng latLng = new LatLng(currentLat, currentLng);
                                    // Jumps to zoom 12 and then animates to 15 over 1000 ms.
                                    driverMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                                    driverMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
                                    // A single fix is enough
                                    if (locationManager != null && locationListener != null) {
                                        // Removing the listener here makes this a one-shot update
                                        // once the map is available.
                                        locationManager.removeUpdates(locationListener);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public final void onStatusChanged(String s, int i, Bundle bundle) {
                        }

                        @Override
                        public final void onProviderEnabled(String s) {
                        }

                        @Override
                        public final void onProviderDisabled(String s) {
                        }
                    };
                    // Minimum time 0 and distance 0 deliver every GPS update until the listener is
                    // removed.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Redraws the markers first; the route request runs only when the tariff is known and both
     * points are set, and otherwise the tariff request is started again.
     */
    public final void refreshRoute() {
        drawMarkers();
        if (startingPrice != 0 && startingKilometers != 0 && pricePerKilometer != 0) {
            if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0) {
                // Starting a fresh request resets the retry budget used by retryRoute.
                retryCount = 0;
                loadingOverlay.setVisibility(View.VISIBLE);
                new Thread(new ServiceSendSubmitter(this, 3)).start();
            }
        } else {
            new Thread(new ServiceSendSubmitter(this, 1)).start();
        }
    }

    /**
     * Retries the route request with mode 3 while both points are set; retryCount is incremented
     * first, so after a reset the calls at counts 1 and 2 retry and the third call only shows the
     * connection toast.
     */
    public final void retryRoute() {
        int i = ++retryCount;
        if (fromLat == 0 || fromLng == 0 || toLat == 0 || toLng == 0 || i >= 3) {
            Toast.makeText(this, getResources().getString(R.string.ErrConnectionToServerGoogle), Toast.LENGTH_LONG).show();
        } else {
            loadingOverlay.setVisibility(View.VISIBLE);
            new Thread(new ServiceSendSubmitter(this, 3)).start();
        }
    }

    /**
     * Without a promo code this applies a 5% discount with integer division, e.g. baseFare 25000
     * gives 1250 off and a total of 23750, and 99 gives 4 off; with a code applied only the mode
     * and label change.
     */
    public final void selectPromoPayment() {
        paymentMode = 1;
        String[] options = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        paymentView.setText((options)[1]);
        if (promoCode.equals("")) {
            // 5% discount when no promo code is applied
            promoDiscount = baseFare * 5 / 100;
            // Locale.US grouping yields commas, which are swapped for dots, e.g. 1234567 becomes
            // "Rp. 1.234.567".
            promoValueView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", promoDiscount).replace(',', '.')));
            totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", (baseFare - promoDiscount)).replace(',', '.')));
        }
    }

    /**
     * Clears the discount and shows the undiscounted fare only when no promo code is applied; an
     * applied code keeps its discount after switching to cash.
     */
    public final void selectCashPayment() {
        paymentMode = 0;
        String[] options = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        paymentView.setText((options)[0]);
        if (promoCode.equals("")) {
            promoValueView.setText("Rp. 0");
            promoDiscount = 0;
            promoCode = "";
            promoView.setText("");
            resetPromoImage.setVisibility(View.GONE);
            totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", baseFare).replace(',', '.')));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (driverMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new MapReadyListener(this, 1));
        }
        if (routeMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2)).getMapAsync(new MapReadyListener(this, 0));
        }
    }

    /**
     * Removes the previous markers and polyline first so repeated calls don't stack them, then
     * adds a marker for each end that is set.
     */
    public final void drawMarkers() {
        try {
            if (routeMap != null) {
                try {
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    if (routePolyline != null) {
                        routePolyline.remove();
                    }
                } catch (Exception ignored) {
                }
                if (fromLat != 0 && fromLng != 0) {
                    LatLng latLng = new LatLng(fromLat, fromLng);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(descriptor);
                    options.zIndex(1);

                    fromMarker = routeMap.addMarker(options);
                    // With only the origin set the camera centers on it, jumping to zoom 12 and
                    // animating to 14; with both ends set the camera is left where it is.
                    if (toLat == 0 && toLng == 0) {
                        routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                        routeMap.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);
                    }
                }
                if (toLat != 0 && toLng != 0) {
                    LatLng latLng = new LatLng(toLat, toLng);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(descriptor);
                    options.zIndex(1);
                    toMarker = routeMap.addMarker(options);
                    // With only the destination set the camera jumps straight to it at zoom 14
                    // without animation.
                    if (fromLat == 0 && fromLng == 0) {
                        routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same label and field reset as the cash path, but it runs whether or not a promo code is set
     * and leaves paymentMode unchanged.
     */
    public final void resetPromo() {
        promoValueView.setText("Rp. 0");
        promoDiscount = 0;
        promoCode = "";
        promoView.setText("");
        totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", baseFare).replace(',', '.')));
        resetPromoImage.setVisibility(View.GONE);
    }

    /**
     * Back always opens Home and finishes this screen instead of returning to whatever screen came
     * before it.
     */
    @Override
    public final void onBackPressed() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * Shows the loading overlay before starting ServiceSendSubmitter mode 0 on a new thread.
     */
    public final void loadDrivers() {
        loadingOverlay.setVisibility(View.VISIBLE);
        new Thread(new ServiceSendSubmitter(this, 0)).start();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in startLocationUpdates; a denial leaves location
        // updates off.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Adds a marker only for drivers whose type is 1 and marks drivers as unavailable when none
     * match; existing driver markers are not cleared first. A null drivers array throws inside the
     * try and leaves driversAvailable unchanged.
     */
    public final void drawDriverMarkers() {
        try {
            if (driverMap != null) {
                boolean hasTaxi = false;
                for (DriverInfo driver : drivers) {
                    if (driver.type == 1) {
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek);
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(driver.latitude, driver.longitude));
                        options.title("");
                        options.snippet("");
                        options.icon(icon);
                        driverMap.addMarker(options);
                        hasTaxi = true;
                    }
                }
                if (!hasTaxi) {
                    driversAvailable = 0;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void showNoDriverDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder1.setTitle(getResources().getString(R.string.DialogNoDriverTitle));
        builder1.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
        // CancelDialogClickListener receives 10 and showMessage's DialogCancelListener receives 9;
        // both are attached to the "OK" button.
        builder1.setPositiveButton("OK", new CancelDialogClickListener(10));
        Dialog alertDialog = builder1.create();
        // The transparent window background lets the Holo dialog theme draw its own frame without
        // the default window fill.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    public final void showMessage(String text) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            alertDialogBuilder.setMessage(text).setPositiveButton("OK", new DialogCancelListener(9));
            Dialog alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            // The message view is found only after show(), because the dialog's content is not
            // created until then.
            TextView textView = alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception ignored) {
        }
    }

    /**
     * Driver position and type for map display; drawDriverMarkers draws only type 1.
     */
    public static final class DriverInfo {
        public final int type;
        public final double latitude;
        public final double longitude;

        public DriverInfo(int type, double latitude, double longitude) {
            super();
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Feeds the horizontal favorite-location lists used in both the destination and origin panels;
     * a tap is read against the activity's step field.
     */
    public final class FavoriteAdapter extends RecyclerView.Adapter {
        public final FavoriteLocation[] items;
        public final int layoutId;

        public final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView nameView;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.TVNamaLokasi);
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) {
                // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer bound;
                // such taps are ignored.
                int position = getAdapterPosition();
                if (position != -1) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    FavoriteLocation item = favoriteLocations[position];
                    // In step 1 the tapped favorite becomes the destination and the origin panel
                    // is shown; the first such pick also sets the origin to the current position
                    // and loads drivers if GPS has not already done so.
                    if (step == 1) {
                        step = 2;
                        toAddress = item.address;
                        toLat = item.latitude;
                        toLng = item.longitude;
                        toEditText.setText(toAddress);
                        fromContainer.setVisibility(View.VISIBLE);
                        toContainer.setVisibility(View.INVISIBLE);
                        orderScrollView.setVisibility(View.GONE);
                        if (locationSet == 0) {
                            locationSet = 1;
                            fromLat = currentLat;
                            fromLng = currentLng;
                            loadDrivers();
                        }
                    } else if (step == 2) {
                        fromAddress = item.address;
                        fromLat = item.latitude;
                        fromLng = item.longitude;
                        fromEditText.setText(fromAddress);
                        String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
                        driverOption = "";
                        driverOptionEditText.setText(options[0]);
                        refreshRoute();
                        step = 3;
                        fromContainer.setVisibility(View.GONE);
                        toContainer.setVisibility(View.GONE);
                        orderScrollView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * The row layout is fixed to inc_rv_favorite_location and inflated without attaching to
         * the parent, as RecyclerView requires.
         */
        public FavoriteAdapter(FavoriteLocation[] items) {
            super();
            this.items = items;
            this.layoutId = R.layout.inc_rv_favorite_location;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FavoriteViewHolder h = (FavoriteViewHolder) holder;
            FavoriteLocation item = items[position];
            h.nameView.setText(item.name);
        }

        @Override
        public final int getItemCount() {
            // The count comes from the activity's favoriteLocations array, which both adapters
            // were built from.
            return favoriteLocations.length;
        }
    }

    /**
     * Adapter for the recent-destination ListView, showing only each entry's name; taps are
     * handled by ItemClickListener mode 4.
     */
    public static final class HistoryAdapter extends ArrayAdapter<HistoryLocation> {
        public static final class HistoryViewHolder {
            public TextView nameView;
        }

        public final Context context;
        public final HistoryLocation[] items;
        public final int layoutId;

        public HistoryAdapter(Context context, HistoryLocation[] items) {
            super(context, R.layout.inc_row_history_location, items);
            this.layoutId = R.layout.inc_row_history_location;
            this.context = context;
            this.items = items;
        }

        /**
         * Reuses a recycled row and its tagged holder when one is given, so findViewById runs only
         * once per inflated row.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            View view;
            if (convertView == null) {
                // The context is cast to Activity to use its layout inflater, so this adapter must
                // be built with an Activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutId, parent, false);
                holder = new HistoryViewHolder();
                holder.nameView = view.findViewById(R.id.TVNamaLokasi);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HistoryViewHolder) view.getTag();
            }
            HistoryLocation item = items[position];
            holder.nameView.setText(item.name);
            return view;
        }
    }

    /**
     * A saved location: name is the first database column and address the second, both already
     * filtered in onCreate; the address is what fills the destination or origin field.
     */
    public static final class FavoriteLocation {
        public final String name;
        public final String address;
        /**
         * Boxed Double coordinates are unboxed when assigned to the double fields in
         * FavoriteViewHolder.onClick.
         */
        public final Double latitude;
        public final Double longitude;

        public FavoriteLocation(String name, String address, Double latitude, Double longitude) {
            super();
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A recent destination with its name and decimal-degree coordinates, already scaled down from
     * the stored integers.
     */
    public static final class HistoryLocation {
        public final String name;
        public final double latitude;
        public final double longitude;

        public HistoryLocation(String name, double latitude, double longitude) {
            super();
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    static {
        DEFAULT_FLAG = 0;
    }
}
