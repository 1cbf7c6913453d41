/*
 * Tracks one order while it is in progress: onCreate reads the transaction id and flags from the
 * intent, applies the saved language, binds the detail, map and chat views, and starts a
 * background task to fetch the order while a loading overlay is shown. drawMarkers places pickup,
 * destination, driver and optional second-destination markers and, on the first start, may open a
 * dialog with the driver and an estimated arrival time. The chat runs through a Firebase value
 * listener from startChatListener, which builds a ChatAdapter on its first callback, and
 * ChatObserver raises a notification while the chat panel is closed. A refresh broadcast,
 * registered only between onResume and onPause, reloads the order on another thread.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener2;
import app.handlers.ConsumeLongClickListener;
import app.handlers.OrderOnProcessClickListener;
import app.handlers.OrderOnProcessClickListener2;
import app.handlers.OrderOnProcessTask;
import app.handlers.OrderProcessClickListener;
import app.handlers.OrderProcessTask;
import app.handlers.BitmapUtil;
import app.handlers.TelLinkWebViewClient;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

@SuppressLint("SetTextI18n")
public class OrderOnProcess extends AppCompatActivity implements OnMapReadyCallback {

    public EditText messageInput;

    public final BitmapUtil imageHelper = new BitmapUtil(this);
    public final DatabaseHelper db = new DatabaseHelper(this);
    /**
     * Order and driver values are kept as strings; userId and userToken come from the first two
     * stored settings, and languageCode is the stored counter as text, where "2" selects English.
     */
    public String userId, userToken, languageCode, transactionId, serviceType, etaEnabled, lastStatus, driverName,
                   driverRatingValue, vehicleCode, vehicleName, driverPhone, etaMinutes;
    /**
     * Coordinates are integer strings scaled by one million and divided back in drawMarkers, so
     * "-6200000" becomes -6.2 degrees.
     */
    public String driverLat, driverLng, fromLat, fromLng, toLat, toLng, secondToLat, secondToLng, pendingNote;
    public GoogleMap googleMap;
    /**
     * Handle of the driver marker from the latest drawMarkers call; it is set to null before the
     * map is cleared.
     */
    public Marker driverMarker;
    public RelativeLayout loadingDialog;
    public RelativeLayout doLayout, chatLayout;
    public TextView driverNameView, driverRatingView, driverPlateView, distanceView, priceView, goodsPriceView,
                     promoView, totalView, fromView, toView, userNoteView;
    public Button detailButton, cancelButton;
    public ScrollView detailScroll;
    public ImageView driverPhotoView, ratingIconView;
    /**
     * The driver dialog in drawMarkers is only shown once this photo is non-null.
     */
    public Bitmap driverPhotoBitmap = null;
    public WebView contentWebView;
    /**
     * fromHistory 1 makes goBack return to History; firstStart 1 makes drawMarkers jump the camera
     * without animation and allows the driver dialog, after which showFindDriverDialog sets it to
     * 0.
     */
    public int fromHistory = 0, firstStart = 0;
    // 1 while the order detail is shown.
    public int showingOrder = 0;

    public static final int defaultFlag = 0;

    /**
     * Root database reference, created lazily by startChatListener and reused afterwards.
     */
    public DatabaseReference databaseRef = null;
    /**
     * Key under the database root that holds this order's chat state; while it is empty,
     * setupChatAdapter does nothing.
     */
    public String chatOrderId = "";

    /**
     * startChatListener creates a listener only while this is null, and it goes back to null
     * whenever the listener is detached, so at most one is attached at a time.
     */
    public ValueEventListener chatListener = null;
    private DatabaseReference chatRef = null;
    public ChatAdapter chatAdapter = null;
    /**
     * openChat 1 comes from the intent and opens the chat panel once the chat is ready. In this
     * class chatState becomes 1 when the panel opens and 0 when back closes it, and ChatObserver
     * notifies only at 0, so the initial 2 suppresses notifications until the panel has been
     * opened and closed. retryCount 0 marks the first chat callback.
     */
    public int openChat = 0, chatState = 2, retryCount = 0;
    public ListView chatList;
    /**
     * Set by goBack so chat callbacks arriving while the page closes are ignored.
     */
    public Boolean finishing = false;
    /**
     * Non-empty when the order has a second destination; drawMarkers then parses secondToLat and
     * secondToLng.
     */
    public String secondPoint = "";

    // Enable offline persistence before the database is used
    static {
        // Runs once when the class is loaded, before any code in this activity reads the database,
        // so data it reads is also cached on the device.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    // On create
    @Override public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set exception handler
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(this));

        // Setup thread policy
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Permits disk and network work on the main thread, so the DatabaseHelper reads below,
        // done on the main thread, are not flagged.
        StrictMode.setThreadPolicy(policy);

        // Create database
        try { db.copyDatabaseIfMissing(); } catch (Exception ignore) { }

        // Get data from intent
        Intent intent = getIntent();
        // Missing extras default to 0; onNewIntent recreates the activity so these are read again
        // from the newest intent.
        transactionId = intent.getStringExtra("id_transaksi");
        fromHistory = intent.getIntExtra("from_history", 0);
        openChat = intent.getIntExtra("open_chat", 0);
        firstStart = intent.getIntExtra("first_start", 0);

        // Read settings
        db.openDatabase();
        // The database is opened and closed around each read; settings[0] is the user id and
        // settings[1] the token.
        String[] settings = db.getSettings();
        db.close();
        userId = settings[0];
        userToken = settings[1];

        // Read counter for language
        db.openDatabase();
        int tempCount = db.getCounterValue();
        languageCode = String.valueOf(tempCount);
        db.close();
        String language = "in";
        // A stored counter of 2 selects English; any other value keeps "in".
        if (languageCode.equals("2")) { language = "en"; }

        // Change language
        try {
            if (!language.equalsIgnoreCase("")) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Applied to the base context before setContentView so the layout inflates with
                // strings in the chosen language; a failure leaves the device language in place.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) { /* Empty */ }
        // Set control file layout
        setContentView(R.layout.order_on_process_layout);
        // Initialize map
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later in onMapReady, so googleMap stays null until then and
            // drawMarkers draws nothing meanwhile.
            mapFragment.getMapAsync(this);
        }

        // Initialize driver data
        lastStatus = "0";
        // Defaults until the order task fills in real values; etaMinutes starts at "1" and
        // drawMarkers may replace it.
        driverMarker = null;
        driverPhone = "";
        etaMinutes = "1";
        serviceType = "";
        chatOrderId = "";
        pendingNote = "";

        // Bind header title
        RelativeLayout seHeader1 = findViewById(R.id.inc_header);
        TextView seTextView1 = seHeader1.findViewById(R.id.TVJudul);
        seTextView1.setSelected(true);
        // The header title is the format string filled with the transaction id.
        seTextView1.setText(getResources().getString(R.string.OrderOnProcessHeaderJudul, transactionId));
        // Bind back button
        ImageButton seImageButton1 = seHeader1.findViewById(R.id.BTBack);
        seImageButton1.setVisibility(View.VISIBLE);
        // Back and refresh share OrderOnProcessClickListener and differ only by the integer
        // passed; the same class also serves detail, cancel, the loading overlay and send.
        seImageButton1.setOnClickListener(new OrderOnProcessClickListener(this, 0));
        // Bind refresh button
        ImageButton seImageButton2 = seHeader1.findViewById(R.id.BTRefresh);
        seImageButton2.setVisibility(View.VISIBLE);
        seImageButton2.setOnClickListener(new OrderOnProcessClickListener(this, 1));

        // Bind button telp
        ImageButton seImageButton3 = findViewById(R.id.BTTelp);
        // Call and SMS use OrderOnProcessClickListener2 with 0 and 1; the chat back button below
        // uses 2.
        seImageButton3.setOnClickListener(new OrderOnProcessClickListener2(this, 0));
        // Bind button detail
        Button seButton1 = findViewById(R.id.BTDetail);
        detailButton = seButton1;
        seButton1.setOnClickListener(new OrderOnProcessClickListener(this, 2));

        // Bind button SMS
        ImageButton seImageButton4 = findViewById(R.id.BTSMS);
        seImageButton4.setOnClickListener(new OrderOnProcessClickListener2(this, 1));

        // Bind button cancel
        Button seButton2 = findViewById(R.id.IBCancel);
        cancelButton = seButton2;
        seButton2.setOnClickListener(new OrderOnProcessClickListener(this, 3));

        // Bind detail panel
        detailScroll = findViewById(R.id.SCDetail);
        // Bind Driver photo
        driverPhotoView = findViewById(R.id.IVFotoDriver);
        // Bind rating icon
        ratingIconView = findViewById(R.id.IVIconRating);
        // Bind driver name
        driverNameView = findViewById(R.id.TVNamaDriver);
        // Bind driver rating
        driverRatingView = findViewById(R.id.TVRatingDriver);
        // Bind driver nopol
        driverPlateView = findViewById(R.id.TVNopolDriver);
        // Bind distance
        distanceView = findViewById(R.id.TVDistance);
        // Bind price
        priceView = findViewById(R.id.TVPrice);
        // Bind goods price
        goodsPriceView = findViewById(R.id.TVHargaBarang);
        // Bind promo
        promoView = findViewById(R.id.TVNilaiPromo);
        // Bind total
        totalView = findViewById(R.id.TVTotal);
        // Bind from
        fromView = findViewById(R.id.TVFrom);
        // Bind to
        toView = findViewById(R.id.TVTo);
        // Bind user note
        userNoteView = findViewById(R.id.TVUserNote);
        // Bind do
        doLayout = findViewById(R.id.RLDO);

        // Bind content
        contentWebView = findViewById(R.id.WVKonten);
        // Pages in the content view load through TelLinkWebViewClient; long presses are both
        // disabled and consumed, with haptic feedback off.
        contentWebView.setWebViewClient(new TelLinkWebViewClient(this));
        contentWebView.setOnLongClickListener(new ConsumeLongClickListener(3));
        contentWebView.setLongClickable(false);
        contentWebView.setHapticFeedbackEnabled(false);

        // Bind loading
        RelativeLayout seRelativeLayout1 = findViewById(R.id.DialogLoading);
        loadingDialog = seRelativeLayout1;
        seRelativeLayout1.setOnClickListener(new OrderOnProcessClickListener(this, 4));
        // The overlay is made visible before the detail task starts, so it is already up while the
        // task runs.
        loadingDialog.setVisibility(View.VISIBLE);

        // Get order detail data
        Thread detailThread = new Thread( new OrderOnProcessTask(this, 0) );
        // Fetches the order detail off the main thread; the task receives this activity and index
        // 0.
        detailThread.start();

        // Bind header title
        RelativeLayout ldHeader1 = findViewById(R.id.inc_header2);
        TextView ldTextView1 = ldHeader1.findViewById(R.id.TVJudul);
        ldTextView1.setText("PESAN");
        // The chat title is Indonesian by default and switched to English under the same language
        // code check as above.
        if (languageCode.equals("2")) { ldTextView1.setText("CHAT"); }
        // Bind back button
        ImageButton ldImageButton1 = ldHeader1.findViewById(R.id.BTBack);
        ldImageButton1.setVisibility(View.VISIBLE);
        ldImageButton1.setOnClickListener(new OrderOnProcessClickListener2(this, 2));
        ldImageButton1.setVisibility(View.INVISIBLE);

        // Bind chat panel
        chatLayout = findViewById(R.id.RLChat);
        // Bind chat list
        chatList = findViewById(R.id.LIChat);
        // Bind message
        messageInput = findViewById(R.id.ETMessage);
        // Bind button send
        ImageButton seImageButton5 = findViewById(R.id.IBSend);
        seImageButton5.setOnClickListener(new OrderOnProcessClickListener(this, 5));

        // Bind anti double click
        ImageView seImageView1 = findViewById(R.id.IVAntiClick);
        seImageView1.setOnClickListener(new OrderProcessClickListener());

    }

    // On back pressed
    @Override public final void onBackPressed() {
        // chatState 1 means the chat panel is open, so back first closes it and records 0, which
        // lets ChatObserver notify for later messages; in any other state the page is left.
        if (chatState == 1) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view has focus; the exception is swallowed
                // and the panel still closes.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignore) { }
            chatLayout.setVisibility(View.GONE);
            chatState = 0;
        } else {
            goBack();
        }
    }

    // Go back
    public final void goBack() {
        try {
            // Raised first so any chat callback arriving during shutdown is ignored.
            finishing = true;
        } catch (Exception ignore) { }
        try {
            if (chatRef != null && chatListener != null) {
                // Detaches the chat listener so Firebase stops delivering updates to this
                // activity.
                chatRef.removeEventListener(chatListener);
            }
        } catch (Exception ignore) { }
        // From history the user returns to History; otherwise Home is opened only when this
        // activity is the last one in its task, so the user is not left without a screen.
        if (fromHistory == 1) {
            Intent pageAction = new Intent(OrderOnProcess.this, History.class);
            startActivity(pageAction);
        } else if (isTaskRoot()) {
            Intent pageAction = new Intent(OrderOnProcess.this, Home.class);
            startActivity(pageAction);
        }
        finish();
    }

    // When page resume
    @Override public final void onResume() {
        super.onResume();
        try {
            // Registered on each resume and removed in onPause, so refresh broadcasts are handled
            // only while the page is in the foreground.
            registerReceiver(refreshReceiver, new IntentFilter("OrderOnProcessRefresh"));
        } catch (Exception ignore) { }
    }

    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            try {
                // Only a broadcast carrying this page's transaction id triggers a reload, run by
                // OrderProcessTask with index 0 on a new thread; a missing id throws and is
                // swallowed.
                if (intent.getStringExtra("id_transaksi").equals(transactionId)) {
                    loadingDialog.setVisibility(View.VISIBLE);
                    Thread refreshThread = new Thread( new OrderProcessTask(OrderOnProcess.this, 0) );
                    refreshThread.start();
                }
            } catch (Exception ignore) { }
        }
    };

    // When page pause
    @Override public final void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, which is ignored here.
            if(refreshReceiver != null) {unregisterReceiver(refreshReceiver);}
        } catch (Exception ignore) { }
    }

    // When page destroyed
    @Override public final void onDestroy() {
        try {
            // Removes the chat listener and calls the adapter's cleanup before the activity is
            // torn down.
            if (chatRef != null && chatListener != null) {
                chatRef.removeEventListener(chatListener);
            }
        } catch (Exception ignore) { }
        if (chatAdapter != null) chatAdapter.cleanup();
        super.onDestroy();
    }

    // New intent: reload the page
    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent and recreates the activity, so onCreate reads the new extras, for
        // example open_chat=1 from the chat notification.
        setIntent(intent);
        recreate();
    }

    // When map is ready
    @Override public final void onMapReady(GoogleMap googleMapIn) {
        try {
            googleMap = googleMapIn;
            // Plain map with zoom controls and the map toolbar hidden.
            googleMapIn.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Show own location only when permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception ignore) { }
    }

    // On request permission result
    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request sent by callDriver; when the call permission is granted, the call
        // is retried at once.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDriver();
            }
        }
    }

    // Draw order marker on map
    public final void drawMarkers() {
        try {
            // With ETA enabled, 5 minutes is the starting estimate before the distance calculation
            // below.
            if (etaEnabled.equals("1")) { etaMinutes = "5"; } // Dummy value, see calculation below
            if (googleMap != null) {
                // clear removes every marker, so the old driver handle is dropped first and
                // replaced by the new one below.
                driverMarker = null;
                googleMap.clear();
                // Each value is an integer string scaled by one million, e.g. "106816666" gives
                // 106.816666; a null or unparsable value throws and the outer catch stops all
                // drawing.
                LatLng driverPosition = new LatLng((Double.parseDouble(driverLat) / 1000000.0), (Double.parseDouble(driverLng) / 1000000.0));
                LatLng fromPosition = new LatLng((Double.parseDouble(fromLat) / 1000000.0), (Double.parseDouble(fromLng) / 1000000.0));
                LatLng toPosition = new LatLng((Double.parseDouble(toLat) / 1000000.0), (Double.parseDouble(toLng) / 1000000.0));

                // Create marker for from position
                BitmapDescriptor markerIcon1 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_from);
                MarkerOptions markerOptions1 = new MarkerOptions();
                markerOptions1.position(fromPosition).title("").snippet("").icon(markerIcon1);
                googleMap.addMarker(markerOptions1);
                // Create marker for to position
                BitmapDescriptor markerIcon2 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to);
                MarkerOptions markerOptions2 = new MarkerOptions();
                markerOptions2.position(toPosition).title("").snippet("").icon(markerIcon2);
                googleMap.addMarker(markerOptions2);

                // Create marker for driver position
                BitmapDescriptor markerIcon3 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_ojek);
                // Service type "2" gets the car icon; any other type keeps the default driver
                // icon.
                if (serviceType.equals("2")) { // Car
                    markerIcon3 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car); // Car
                }
                MarkerOptions markerOptions3 = new MarkerOptions();
                markerOptions3.position(driverPosition).title("").snippet("").icon(markerIcon3);
                driverMarker = googleMap.addMarker(markerOptions3);

                // The second destination is drawn above the other markers but is not part of the
                // camera bounds below.
                if (!secondPoint.equals("")) {
                    LatLng secondToPosition = new LatLng((Double.parseDouble(secondToLat) / 1000000.0), (Double.parseDouble(secondToLng) / 1000000.0));
                    BitmapDescriptor markerIcon4 = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to2);
                    MarkerOptions markerOptions4 = new MarkerOptions();
                    markerOptions4.position(secondToPosition).icon(markerIcon4).zIndex(1.0F);
                    googleMap.addMarker(markerOptions4);
                }

                // Zoom driver position up to destination position
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Point out 3 points
                    builder.include(driverPosition);
                    builder.include(fromPosition);
                    builder.include(toPosition);
                    // Setting the padding / space remaining
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    // Padding is a fifth of the screen height, e.g. 2000 px tall gives 400 px,
                    // keeping the three markers away from the edges.
                    int padding = (int) (height * 0.20);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    // On first start the camera jumps straight to the bounds; later redraws
                    // animate over 2000 ms.
                    if (firstStart == 1) {
                        googleMap.moveCamera(cu);
                    } else {
                        googleMap.animateCamera(cu, 2000, null);
                    }
                } catch (Exception ignore) { }

                // Generate ETA
                if (firstStart == 1 && etaEnabled.equals("1") && driverPhotoBitmap != null) {
                    // Only service types 1 and 2 get a distance-based estimate; others keep 5.
                    if (serviceType.equals("1") || serviceType.equals("2")) {
                        try {
                            Location driverLocation = new Location("gps");
                            Location fromLocation = new Location("gps");
                            driverLocation.setLatitude(Double.parseDouble(driverLat) / 1000000.0);
                            driverLocation.setLongitude(Double.parseDouble(driverLng) / 1000000.0);
                            fromLocation.setLatitude(Double.parseDouble(fromLat) / 1000000.0);
                            fromLocation.setLongitude(Double.parseDouble(fromLng) / 1000000.0);
                            // Straight-line distance from driver to pickup in km, rounded: 1 km or
                            // less gives 5 minutes, otherwise 5 plus the km, so 3.4 km rounds to 3
                            // and gives "8".
                            float random_km = driverLocation.distanceTo(fromLocation) / 1000;
                            int result = Math.round(random_km);
                            if (result <= 1) { etaMinutes = String.valueOf(5); } else { etaMinutes = String.valueOf(5+result); }
                        } catch (Exception ignore) { }
                    }
                    if (firstStart == 1 && etaEnabled.equals("1") && driverPhotoBitmap != null) {
                        showFindDriverDialog();
                    }
                }

            }
        } catch (Exception ignore) { }
    }

    // Show dialog find driver
    public final void showFindDriverDialog() {
        try {
            // Cleared first so the dialog appears at most once per firstStart, and later
            // drawMarkers calls animate instead of jumping.
            firstStart = 0;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_find_driver);
            // Bind elements
            TextView findDriverText = dialog.findViewById(R.id.TVFindDriver);
            ImageView driverPhoto = dialog.findViewById(R.id.IVFotoDriver);
            TextView driverNameText = dialog.findViewById(R.id.TVNamaDriver);
            TextView jekenText = dialog.findViewById(R.id.TVJeken);
            RatingBar ratingBar = dialog.findViewById(R.id.RBRatingDriver);
            ImageView backAll = dialog.findViewById(R.id.IVBackAll);

            // Find driver text, with ETA for service types 1 and 2
            String serviceTypeName = "";
            // Service types 1 and 2 show the text with etaMinutes filled in; others show the text
            // without an estimate.
            if (serviceType.equals("1") || serviceType.equals("2")) {
                serviceTypeName = etaMinutes;
                findDriverText.setText(getString(R.string.DialogFindDriverXMLWithETA, serviceTypeName));
            } else {
                findDriverText.setText(getString(R.string.DialogFindDriverXMLWithoutETA));
            }

            // Driver photo
            driverPhoto.setImageBitmap(imageHelper.toCircle(driverPhotoBitmap));
            // Driver name
            driverNameText.setText(driverName);
            // Jeken
            String jeken = vehicleName + " (" + vehicleCode + ")";
            jekenText.setText(jeken);
            // Driver rating
            ratingBar.setRating(Float.parseFloat(driverRatingValue));

            // Icon close on click
            backAll.setOnClickListener(new DialogCancelListener2(dialog, 2));

            // Show dialog
            dialog.show();
        } catch (Exception ignore) { }
    }

    // Call driver
    public final void callDriver() {
        // Without CALL_PHONE permission this only requests it with code 1, and
        // onRequestPermissionsResult calls back here once granted; with it, driverPhone is dialled
        // at once, and an empty number gives just "tel:".
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(OrderOnProcess.this,new String[]{android.Manifest.permission.CALL_PHONE},1);
        }else {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+driverPhone));
                startActivity(callIntent);
            } catch (Exception ignore) { }

        }
    }

    // Start chat listener
    public final void startChatListener() {
        try {
            // The root reference is created once and reused.
            if (databaseRef == null) { databaseRef = FirebaseDatabase.getInstance().getReference(); }
            // While a listener exists this method does nothing, so repeated calls never stack
            // listeners.
            if (chatListener == null) {
                chatListener = new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) {
                        if (!finishing) {
                            // Non-string values, including a missing key, are treated as null.
                            String newState = snapshot.getValue() instanceof String ? (String) snapshot.getValue() : null;
                            // The first callback delivers the current value: the adapter is built
                            // from chatOrderId before any reset, then the id is cleared if a value
                            // other than "create" is stored.
                            if (retryCount == 0) { // First fetch from database
                                setupChatAdapter();
                                if (newState != null && !newState.equals("create")) {
                                    chatOrderId = "";
                                }
                                retryCount++;
                            } else { // Process create chat
                                // Later callbacks wait for a value of exactly two colon-separated
                                // parts, e.g. "a:b", while "create" splits into one part and is
                                // ignored; then the panel opens if the intent asked for the chat,
                                // and the listener is detached so no further changes are handled.
                                if (newState != null) {
                                    String[] s = newState.split(":");
                                    if (s.length == 2) {
                                        if (openChat == 1) {
                                            chatLayout.setVisibility(View.VISIBLE);
                                            chatState = 1;
                                        }
                                        try {
                                            databaseRef.child(chatOrderId).removeEventListener(chatListener);
                                            chatListener = null;
                                        } catch (Exception ignore) { }
                                    }
                                }
                            }
                        }
                    }
                    @Override public void onCancelled(DatabaseError databaseError) {
                        // On cancellation the listener is detached and both id and listener reset,
                        // so startChatListener can attach a fresh one, and setupChatAdapter does
                        // nothing until the id is set again.
                        try { chatRef.removeEventListener(chatListener); } catch (Exception ignore) { }
                        chatOrderId = "";
                        chatListener = null;
                    }
                };
                // Listens to the value stored directly at chatOrderId, while the adapter reads its
                // chat child.
                chatRef = databaseRef.child(chatOrderId);
                chatRef.addValueEventListener(chatListener);
            }
        } catch (Exception ignore) { }
    }

    // Setup chat adapter
    public final void setupChatAdapter() {
        // Built at most once, and only when a chat id is known; the adapter reads messages under
        // chatOrderId/chat.
        if (chatAdapter == null && !this.chatOrderId.equals("")) {
            DatabaseReference databaseChat = FirebaseDatabase.getInstance().getReference().child(this.chatOrderId).child("chat");
            chatAdapter = new ChatAdapter(this, databaseChat);
            chatList.setAdapter(chatAdapter);
            // ChatObserver reacts to every adapter change to scroll and notify.
            chatAdapter.registerDataSetObserver(new ChatObserver());
        }
    }

    // Scrolls the chat to the newest message and notifies while the panel is closed.
    public final class ChatObserver extends DataSetObserver {
        public static final int defaultFlag = 0;
        public final OrderOnProcess outer = OrderOnProcess.this;
        @Override public void onChanged() {
            super.onChanged();
            try {
                int count = chatAdapter.getCount();
                // Scroll to the newest message
                if (count > 5) { chatList.post(() -> chatList.setSelection(chatAdapter.getCount() - 1)); }
                // Notifies only after back has closed the panel (state 0); an open panel or the
                // initial state 2 shows nothing.
                if (chatState == 0) {
                    OrderOnProcess.showChatNotification(OrderOnProcess.this);
                }
            } catch (Exception ignore) { }
        }

    }

    // Show notification
    public static void showChatNotification(OrderOnProcess oop) {
        Intent notifyIntent = new Intent(oop, OrderOnProcess.class);
        notifyIntent.putExtra("id_transaksi", oop.transactionId);
        notifyIntent.putExtra("open_chat", 1);
        // REORDER_TO_FRONT brings a running instance forward, and its onNewIntent then recreates
        // it with open_chat=1.
        notifyIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent resultPendingIntent;
        // Android 12 and later require an explicit mutability flag; UPDATE_CURRENT with request
        // code 0 replaces the extras of any earlier pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getActivity(oop.getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            resultPendingIntent = PendingIntent.getActivity(oop.getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager mNotificationManager = (NotificationManager) oop.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later need a channel before posting; its id matches the one given to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel_ojek_online_rideku";
            CharSequence name = "Notifikasi Ojek Online Rideku";
            String description = "Notifikasi Untuk Aplikasi Ojek Online Rideku";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mNotificationChannel.setDescription(description);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.GREEN);
            mNotificationChannel.setVibrationPattern(new long[]{ 0, 1000, 500, 1000 });
            mNotificationChannel.enableVibration(true);
            if (mNotificationManager != null) { mNotificationManager.createNotificationChannel(mNotificationChannel); }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(oop, "channel_ojek_online_rideku");
        notificationBuilder.setContentTitle(oop.getResources().getString(R.string.NotifChatDriverTitle));
        notificationBuilder.setContentText(oop.getResources().getString(R.string.NotifChatDriverText));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(oop.getResources(),R.mipmap.ic_launcher));
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setDefaults(7);
        notificationBuilder.setContentText(oop.getResources().getString(R.string.NotifChatDriverText));
        notificationBuilder.setAutoCancel(true);
        // Fixed id 9001, so a newer chat notification replaces the previous one instead of
        // stacking.
        if (mNotificationManager != null) { mNotificationManager.notify(9001, notificationBuilder.build()); }
    }

}
