/*
 * Shows the full detail of one order: the driver and merchant review sections, the price
 * breakdown, the route map and a content web view. onCreate permits network use on the main
 * thread, reads the transaction id from the intent, loads settings and language from the local
 * database, resets the route and price fields to defaults, applies the locale, inflates the
 * layout, requests the map, binds views to shared listeners, shows the loading overlay and starts
 * an image task thread. drawRoute turns the stored coordinate strings into markers and is run from
 * onMapReady; it clears the map first, so it can be called again whenever the fields change.
 * loadOrderDetail starts a request thread, and back navigation falls through to Home when this
 * screen is the task's root.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DetailOrderActionListener;
import app.handlers.DetailOrderClickListener;
import app.handlers.DetailOrderImageTask;
import app.handlers.DetailOrderRequest;
import app.handlers.ConsumeLongClickListener;
import app.handlers.PhoneLinkWebViewClient;
import app.handlers.BitmapUtil;

@SuppressLint("SetTextI18n")
public class DetailOrder extends AppCompatActivity implements OnMapReadyCallback {
    public final BitmapUtil prefs = new BitmapUtil(this);
    public final DatabaseHelper db = new DatabaseHelper(this);
    public RelativeLayout distanceLayout;
    public TextView distanceText;
    public TextView priceText2;
    public TextView itemPriceText;
    public TextView promoAmountText;
    public TextView totalText2;
    public ImageView fromIcon;
    public ImageView lineSeparatorIcon;
    public TextView fromText;
    public TextView toText;
    public ImageView subscribeDriverButton;
    public ImageView subscribeMerchantButton;
    public EditText driverReviewInput;
    public EditText merchantReviewInput;
    public RatingBar driverRatingBar;
    public RatingBar merchantRatingBar;
    public Button driverSendButton;
    public Button merchantSendButton;
    public TextView driverNameText;
    public TextView merchantNameText;
    public ImageView driverPhoto;
    public TextView userNoteText;
    public Bitmap mapBitmap = null;
    public WebView contentWebView;
    public TextView responseText;
    public String transactionId;
    public RelativeLayout driverLayout;
    public RelativeLayout merchantLayout;
    public RelativeLayout responseLayout;
    public RelativeLayout doLayout;
    /**
     * Set to 0 when the launching intent has no "from_invoice" extra.
     */
    public Integer fromInvoice;
    public String userId;
    public String userToken;
    public String languageId;
    public Integer driverRating;
    public Integer merchantRating;
    public String remarks;
    /**
     * The six coordinate strings hold whole millionths of a degree and are parsed in drawRoute;
     * the from and to values default to "0", which places those markers at latitude 0, longitude 0
     * until real values are set.
     */
    public String fromLatitude;
    public String fromLongitude;
    public String toLatitude;
    public String toLongitude;
    /**
     * The stop coordinates have no default; drawRoute reads them only when stopAddress is
     * non-empty, so they must be set before stopAddress is.
     */
    public String stopLatitude;
    public String stopLongitude;
    public Integer distanceValue;
    public Integer promoValue;
    public String promoText;
    public String totalText;
    public String priceText;
    /**
     * Stays null until onMapReady, and drawRoute draws nothing while it is null.
     */
    public GoogleMap googleMap = null;
    /**
     * Set to true in onBackPressed just before the activity finishes.
     */
    public Boolean backPressed = false;
    public int status;
    public Integer rentType;
    public String rentValue;
    public String rentNote;
    public RelativeLayout dialogLoading;
    /**
     * Empty means there is no stop, so drawRoute skips the third marker.
     */
    public String stopAddress = "";
    /**
     * Used as the starting value of the Integer fields and, plus 2, as the code given to the
     * long-click listener.
     */
    public static final int defaultId = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Allow network access on the main thread
        StrictMode.ThreadPolicy ThreadPolicy = new StrictMode.ThreadPolicy.
                Builder().permitAll().build();
        StrictMode.setThreadPolicy(ThreadPolicy);
        // Keeps the keyboard hidden when the screen opens, even though the layout contains the two
        // review inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Copy DB
        try { db.copyDatabaseIfMissing(); } catch (Exception ignored) {}
        // collect data
        final Intent mIntent = getIntent();
        // Null when the extra is missing; the value is inserted into the header title.
        transactionId = mIntent.getStringExtra("id_transaksi");
        fromInvoice = mIntent.getIntExtra("from_invoice", 0);
        // get settings
        db.openDatabase();
        String[] settingsDB = db.getSettings();
        db.close();

        userId = settingsDB[0];
        userToken = settingsDB[1];
        driverRating = defaultId;
        merchantRating = defaultId;
        remarks = "";
        fromLatitude = "0";
        fromLongitude = "0";
        toLatitude = "0";
        toLongitude = "0";
        distanceValue = defaultId;
        promoText = "";
        totalText = "0";
        status = 0;
        rentType = defaultId;
        rentValue = "";
        //
        db.openDatabase();
        languageId = String.valueOf(db.getCounterValue());
        db.close();
        // check
        String lang = (languageId.equals("2")? "en" : "in");

        try
        {
            // language Localization
            if (!lang.equalsIgnoreCase(""))
            {
                final Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                final Configuration config = new Configuration();
                config.locale = locale;
                this.getBaseContext().getResources().updateConfiguration(config,this.getBaseContext().getResources().getDisplayMetrics());
            }
        }

        catch(Exception ignored) {}
        // Inflated after the locale update, so the layout's strings use the chosen language.
        setContentView(R.layout.detail_order_layout);
        // request the map if not available yet
        if (googleMap == null) {
            ((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }

        // Header
        final RelativeLayout layoutHeader = findViewById(R.id.inc_header);
        final TextView tvHeader = layoutHeader.findViewById(R.id.TVJudul);
        // Selecting the title lets it scroll if the layout gives it marquee ellipsizing, which
        // matters because a long transaction id can overflow the header.
        tvHeader.setSelected(true);
        tvHeader.setText(getResources().getString(R.string.DetailOrderHeaderJudul, transactionId));
        // back button
        final ImageButton btnBack = layoutHeader.findViewById(R.id.BTBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new DetailOrderClickListener(this,0));
        // refresh
        final ImageButton btnRefresh = layoutHeader.findViewById(R.id.BTRefresh);
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(new DetailOrderActionListener(this,0));

        // Driver Layout
        driverLayout = findViewById(R.id.RLKontainerDriver);

        final Button reportDriverBtn = findViewById(R.id.BTReport);
        reportDriverBtn.setOnClickListener(new DetailOrderClickListener(this,1));

        driverPhoto = findViewById(R.id.IVFotoDriver);

        subscribeDriverButton = findViewById(R.id.IVSubscribe);
        subscribeDriverButton.setOnClickListener(new DetailOrderActionListener(this,1));

        driverNameText = findViewById(R.id.TVNamaDriver);

        driverRatingBar = findViewById(R.id.RBRatingDriver);

        driverReviewInput = findViewById(R.id.ETReviewDriver);

        driverSendButton = findViewById(R.id.BTKirim);
        driverSendButton.setOnClickListener(new DetailOrderClickListener(this,2));

        // Merchant Layout
        merchantLayout = findViewById(R.id.RLMerchant);

        subscribeMerchantButton = findViewById(R.id.IVSubscribeMerchant);
        subscribeMerchantButton.setOnClickListener(new DetailOrderActionListener(this,2));

        merchantNameText = findViewById(R.id.TVNamaMerchant);

        merchantRatingBar = findViewById(R.id.RBRatingMerchant);

        merchantReviewInput = findViewById(R.id.ETReviewMerchant);

        merchantSendButton = findViewById(R.id.BTKirimMerchant);
        merchantSendButton.setOnClickListener(new DetailOrderClickListener(this,3));

        distanceLayout = findViewById(R.id.RLJarak);

        distanceText = findViewById(R.id.TVDistance);

        priceText2 = findViewById(R.id.TVPrice);

        itemPriceText = findViewById(R.id.TVHargaBarang);

        promoAmountText = findViewById(R.id.TVNilaiPromo);

        totalText2 = findViewById(R.id.TVTotal);

        fromIcon = findViewById(R.id.IVFrom);

        lineSeparatorIcon = findViewById(R.id.IVLineSparator);

        fromText = findViewById(R.id.TVFrom);

        toText = findViewById(R.id.TVTo);

        userNoteText = findViewById(R.id.TVUserNote);

        doLayout = findViewById(R.id.RLDO);

        contentWebView = findViewById(R.id.WVKonten);
        contentWebView.setWebViewClient(new PhoneLinkWebViewClient(this));
        // The long click is consumed, disabled and given no haptic feedback, so a long press on
        // the web content does nothing.
        contentWebView.setOnLongClickListener(new ConsumeLongClickListener(defaultId + 2));
        contentWebView.setLongClickable(false);
        contentWebView.setHapticFeedbackEnabled(false);

        responseLayout = findViewById(R.id.RLRespon);

        responseText = findViewById(R.id.TVDetailResponRent);

        dialogLoading = findViewById(R.id.DialogLoading);
        dialogLoading.setOnClickListener(new DetailOrderClickListener(this,4));
        // The overlay is made visible before the image thread starts.
        dialogLoading.setVisibility(View.VISIBLE);

        // The task runs on its own thread with code 1, off the main thread.
        Thread imageThread = new Thread(new DetailOrderImageTask(this,1));
        imageThread.start();
    }

    /**
     * Coordinates are kept as strings of whole millionths of a degree. Dividing by 1000000 gives
     * degrees; for example, "1234567" becomes 1.234567. Nothing is drawn until onMapReady() has stored the
     * map.
     */
    public final void drawRoute()
    {
        try {
            if (googleMap != null) {
                // Removing every earlier marker lets repeated calls redraw the route instead of
                // stacking duplicate markers.
                googleMap.clear();
                // From
                double LatFrom = Double.parseDouble(fromLatitude);
                double LongFrom = Double.parseDouble(fromLongitude);
                // To
                double LatTo = Double.parseDouble(toLatitude);
                double LongTo = Double.parseDouble(toLongitude);
                //
                LatTo = LatTo / 1000000;
                LongTo = LongTo / 1000000;
                final LatLng To = new LatLng(LatTo, LongTo);
                //
                LatFrom = LatFrom / 1000000;
                LongFrom = LongFrom / 1000000;
                final LatLng From = new LatLng(LatFrom, LongFrom);
                // Marker source
                final MarkerOptions fromMarker = new MarkerOptions();
                fromMarker.position(From);
                fromMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_from_small));
                googleMap.addMarker(fromMarker);
                // Marker Destination
                final MarkerOptions toMarker = new MarkerOptions();
                toMarker.position(To);
                toMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_to_small));
                googleMap.addMarker(toMarker);
                // check for stop
                if (!stopAddress.equals("")) {
                    // Converted the same way as the other points, so "-6200000" becomes -6.2.
                    final double latStop = Double.parseDouble(stopLatitude) / 1000000;
                    final double longStop = Double.parseDouble(stopLongitude) / 1000000;
                    final LatLng Stop = new LatLng(latStop, longStop);
                    final BitmapDescriptor markerStop = BitmapDescriptorFactory.fromResource(R.mipmap.marker_to2_small);
                    // Marker Stop
                    final MarkerOptions stopMarker = new MarkerOptions();
                    stopMarker.position(Stop);
                    stopMarker.icon(markerStop);
                    // zIndex 1 draws the stop above the from and to markers, which keep the
                    // default of 0.
                    stopMarker.zIndex(1.0f);
                    googleMap.addMarker(stopMarker);
                }
                // center camera
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(To, 10.0f));
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        try {
            // assign shared object
            googleMap = map;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Draws with whatever coordinates are present now; if the order details have not been
            // loaded yet, the defaults of "0" are used.
            drawRoute();
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public final void onBackPressed() {
        backPressed = true;

        // Home is started only when no other activity lies below this one in the task, so pressing
        // back does not leave the app.
        if (isTaskRoot())
        {
            Intent FormPage = new Intent().setClass(this, Home.class);
            startActivity(FormPage);
        }

        this.finish();
    }

    // Run in THREAD
    public final void loadOrderDetail()
    {
        // DetailOrderRequest gets this activity and code 2 and runs off the main thread.
        final Thread orderThread = new Thread(new DetailOrderRequest(this,2));
        orderThread.start();
    }
}
