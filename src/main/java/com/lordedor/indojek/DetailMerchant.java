/*
 * Shows one merchant's details: onCreate reads the merchant id from the launching intent, loads
 * the user id, token and language from the local database, applies the locale, inflates the
 * layout, wires the header and action buttons, and starts a background thread for the rest of the
 * work. The map and the merchant position arrive independently, so a marker is drawn only once
 * both mapCallback and merchantLocation are set. onMapReady draws it right away when the location
 * is already known; otherwise showMerchantOnMap must be called later, after the map exists.
 * Calling goes through a permission round trip: callPhone asks for CALL_PHONE with request code 1,
 * and onRequestPermissionsResult calls it again once that is granted.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DetailMerchantClickListener;
import app.handlers.MerchantClickListener3;
import app.handlers.BitmapUtil;

/**
 * Screen for one merchant's details. onResume passes this activity to the map fragment, and
 * onMapReady receives a GoogleMap and keeps it in mapCallback.
 */
@SuppressLint("SetTextI18n")
public class DetailMerchant extends AppCompatActivity implements OnMapReadyCallback {
    public RelativeLayout loadingDialog;
    public TextView merchantNameText;
    public TextView addressText;
    public WebView openingHoursView;
    public final BitmapUtil prefs = new BitmapUtil(this);
    /**
     * Shared by the helper methods; each read opens the database, reads, and closes it straight
     * away instead of holding it open across the activity.
     */
    public final DatabaseHelper db = new DatabaseHelper(this);
    public String userId;
    public String userToken;
    /**
     * Stays null until onMapReady stores the map; onResume uses that null to decide whether to
     * request the map again, and showMerchantOnMap dereferences it without a check.
     */
    public GoogleMap mapCallback = null;
    /**
     * onMapReady draws the marker only when this is non-null, so a position set before the map
     * arrives is shown as soon as the map is ready.
     */
    public LatLng merchantLocation;
    public String languageId;
    public int merchantId;
    /**
     * Appended to "tel:" in callPhone; while empty, the dial intent carries "tel:" with no number.
     */
    public String phoneNumber = "";
    public String phoneCache = "";
    public static final int unusedCode = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler covers every thread in the process that has no handler of its own,
        // including the fetch thread started at the end of onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // A failed copy is swallowed, and loadUserSettings still opens the database immediately
        // afterwards.
        try { db.copyDatabaseIfMissing(); } catch (Exception ignored) {}
        loadIntentData();
        loadUserSettings();
        resolveLanguage();
        setContentView(R.layout.detail_merchant_layout);
        initializeHeader();
        initializeWebView();
        initializeButtons();
        // Started last, after every view and the loading overlay exist, so the background work can
        // reach them.
        fetchMerchantDetails();
    }

// --- HELPER METHODS ---

    private void loadIntentData() {
        final Intent mIntent = getIntent();
        // A missing extra leaves the id at 0.
        merchantId = mIntent.getIntExtra("id_merchant", 0);
    }

    private void loadUserSettings() {
        db.openDatabase();
        String[] settingsDB = db.getSettings();
        db.close();

        // Index 0 of the settings row is the user id and index 1 the token, so getSettings must
        // return at least two entries.
        userId = settingsDB[0];
        userToken = settingsDB[1];
    }

    private void resolveLanguage() {
        db.openDatabase();
        languageId = String.valueOf(db.getCounterValue());
        db.close();
        // A counter value of "2" selects English; every other value, including 0 or 1, selects
        // "in", the legacy language code for Indonesian.
        String lang = languageId.equals("2") ? "en" : "in";

        try {
            if (!lang.equalsIgnoreCase("")) {
                final Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                final Configuration config = new Configuration();
                config.locale = locale;
                // Only strings read after this call use the new locale, so onCreate sets the
                // layout after it.
                this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {}
    }

    private void initializeHeader() {
        final RelativeLayout header = findViewById(R.id.inc_header);
        final TextView title = header.findViewById(R.id.TVJudul);
        title.setText(getResources().getString(R.string.DetailMerchantHeaderJudul));

        final ImageButton backBtn = header.findViewById(R.id.BTBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new DetailMerchantClickListener(this,0));

        final ImageButton refreshBtn = header.findViewById(R.id.BTRefresh);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new MerchantClickListener3(this,0));
    }

    private void initializeWebView() {
        merchantNameText = findViewById(R.id.TVNamaMerchant);
        addressText = findViewById(R.id.TVAlamat);
        openingHoursView = findViewById(R.id.WVJamBuka);
    }

    private void initializeButtons() {
        final ImageButton callButton = findViewById(R.id.BTCall);
        callButton.setOnClickListener(new DetailMerchantClickListener(this,1));

        final ImageButton chatButton = findViewById(R.id.BTChat);
        chatButton.setOnClickListener(new MerchantClickListener3(this,1));

        final Button reportButton = findViewById(R.id.BTReport);
        reportButton.setOnClickListener(new DetailMerchantClickListener(this,2));

        loadingDialog = findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new MerchantClickListener3(this,2));
        // The overlay is made visible before the fetch thread starts.
        loadingDialog.setVisibility(View.VISIBLE);
    }

    private void fetchMerchantDetails() {
        // The work runs on a new thread so the main thread is not blocked; the argument 8 is
        // passed on unchanged.
        final Thread fetchThread = new Thread(new androidx.activity.b_2(this, 8));
        fetchThread.start();
    }

// --- UTILITIES ---

    public static String formatTime(int time) {
        String formatTime = "00:00";

        try {
            // Zero-pad to four digits, then insert the separator (e.g. 930 -> 09.30)
            formatTime = String.format(Locale.CANADA, "%04d", time);
            // The first two padded digits become the hour part and the last two the minutes, so
            // 1745 gives "17.45" and 5 gives "00.05".
            formatTime = formatTime.substring(0, 2) + "." + formatTime.substring(2, 4);
        } catch (Exception ignored) {}

        return formatTime;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        try {
            // Stored first so that showMerchantOnMap and onResume see the map even if a later UI
            // setting call throws.
            mapCallback = map;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapCallback.getUiSettings().setZoomControlsEnabled(false);
            mapCallback.getUiSettings().setMapToolbarEnabled(false);
            if (merchantLocation != null) {
                showMerchantOnMap();
            }
        } catch (Exception ignored) {
        }
    }

    public final void showMerchantOnMap() {
        // zIndex 1 draws the marker above markers left at the default of 0, and zoom 16 centers
        // the camera close in on the merchant.
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_merchant);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(merchantLocation);
        markerOptions.icon(markerIcon);
        markerOptions.zIndex(1.0f);
        mapCallback.addMarker(markerOptions);
        mapCallback.moveCamera(CameraUpdateFactory.newLatLngZoom(merchantLocation, 16.0f));
    }

    public final void callPhone() {
        // Check if the CALL_PHONE permission is granted
        if (ContextCompat.checkSelfPermission(DetailMerchant.this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(DetailMerchant.this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    1);
        } else {
            // Permission is granted, initiate the call
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                // ACTION_CALL dials without further confirmation; if no app can handle it, the
                // exception is swallowed and nothing happens.
                startActivity(callIntent);
            } catch (Exception ignored) {
            }
        }
    }

    // Handle the permission request result
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the requestCode matches the one used when requesting
        if (requestCode == 1) {
            // If permission is granted, initiate the call
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is now granted, so this second call goes straight to the dialing
                // branch; a refusal leaves the call unmade and prompts nothing more.
                callPhone();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onResume runs after every return to this screen, so the map is requested again until onMapReady
        // has stored one.
        if (mapCallback == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }
}
