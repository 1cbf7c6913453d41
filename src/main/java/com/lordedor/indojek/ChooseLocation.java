/*
 * Lets the user pick a location, which it keeps in the latitude, longitude and address fields.
 * onCreate reads user settings and recent places from the local database and wires the buttons and
 * the recent-place list. It can also set up Places autocomplete biased around the starting point,
 * and it starts GPS updates if fine location is already granted. onMapReady centres the map on the
 * starting point. performSearch switches the list to predictions and, when one is picked, fetches
 * its coordinates asynchronously.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Collections;

import app.handlers.ActivityCallbackListener;
import app.handlers.BitmapUtil;
import app.handlers.ChooseLocationClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.ItemClickListener2;
import app.handlers.LocationUpdateListener;
import app.handlers.SearchTextWatcher;
import app.handlers.ViewClickRouter;

/**
 * Picks a place: the map centre, a search result, a recent place or the GPS fix. Returns address,
 * latitude and longitude with RESULT_OK.
 */
public class ChooseLocation extends AppCompatActivity implements OnMapReadyCallback {

    public static final int DEFAULT_FLAG = 0;
    public final DatabaseHelper dbHelper = new DatabaseHelper(this);
    public final BitmapUtil apiHelper = new BitmapUtil(this);
    public String userId, token;
    public GoogleMap map;
    public double latitude, longitude;
    public String address = "";
    // 1 while a confirmed map centre is being resolved.
    public int state;
    /**
     * Set to 1 once a search prediction has been picked.
     */
    public int searchState;
    public boolean cameraLocked;
    public RelativeLayout loadingView;
    public LocationManager locationManager;
    public LocationListener locationListener;
    public LocationItem[] locations;
    public EditText searchInput;
    public ListView placeList;
    public PlaceAutocompleteAdapter autoCompleteAdapter;
    public PlacesClient placesClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.choose_location_layout);
        // permitAll lifts StrictMode's thread checks, so disk or network work on the main thread
        // is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // A failed copy is ignored, and openDatabase still runs.
        try { dbHelper.copyDatabaseIfMissing(); } catch (Exception ignored) { }
        dbHelper.openDatabase();
        String[] settings = dbHelper.getSettings();
        // The first two settings entries are taken as user id and token, so getSettings must
        // return at least two elements.
        userId = settings[0];
        token = settings[1];
        String[][] entries = dbHelper.getRecentEntries();
        // The database is closed right after these reads; everything later uses only the copies in
        // fields and entries.
        dbHelper.close();

        Intent intent = getIntent();
        // Mode defaults to 1, and only 9 changes anything here. The start point defaults to 0,0,
        // which onMapReady treats as unknown.
        int mode = intent.getIntExtra("mode", 1);
        latitude = intent.getDoubleExtra("curlat", 0);
        longitude = intent.getDoubleExtra("curlng", 0);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        loadingView = findViewById(R.id.DialogLoading);
        loadingView.setOnClickListener(new ViewClickRouter(this, 2));
        ((Button) findViewById(R.id.BTCancel)).setOnClickListener(new ChooseLocationClickListener(this, 0));
        ((Button) findViewById(R.id.BTConfirm)).setOnClickListener(new ChooseLocationClickListener(this, 1));
        Button savedButton = findViewById(R.id.BTSavedLocation);
        savedButton.setOnClickListener(new ChooseLocationClickListener(this, 2));
        // Opened from SavedLocation: no way back into it from here.
        if (mode == 9) savedButton.setVisibility(View.GONE);

        // Recent and saved places.
        placeList = findViewById(R.id.LILocation);
        // A null result from getRecentEntries gives an empty list instead of a failure.
        locations = new LocationItem[entries == null ? 0 : entries.length];
        String[] names = new String[locations.length];
        for (int i = 0; i < locations.length; i++) {
            locations[i] = new LocationItem();
            locations[i].address = entries[i][1];
            // Coordinates are stored as integer microdegrees, so 1234567 becomes 1.234567. Column
            // 1 is the address shown in the list.
            locations[i].latitude = Integer.parseInt(entries[i][2]) / 1E6;
            locations[i].longitude = Integer.parseInt(entries[i][3]) / 1E6;
            names[i] = entries[i][1];
        }
        placeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        placeList.setOnItemClickListener(new ItemClickListener2(this, 0));

        searchInput = findViewById(R.id.ETSearch);
        // Search needs ShowAutoComplete set to 1. Otherwise placesClient and autoCompleteAdapter
        // stay null and the search box is hidden.
        if (intent.getIntExtra("ShowAutoComplete", 0) == 1) {
            // Places is initialized only once per process, and later instances reuse it.
            if (!Places.isInitialized()) Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
            placesClient = Places.createClient(this);
            // The bias box reaches 0.5 degrees each way: from 1.0,2.0 it spans 0.5,1.5 to 1.5,2.5.
            // With no start point it is centred on 0,0.
            RectangularBounds bias = RectangularBounds.newInstance(new LatLng(latitude - 0.5, longitude - 0.5), new LatLng(latitude + 0.5, longitude + 0.5));
            autoCompleteAdapter = new PlaceAutocompleteAdapter(this, bias, placesClient, AutocompleteSessionToken.newInstance());
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
        } else {
            searchInput.setVisibility(View.GONE);
        }

        // Without fine location permission no updates are requested, and locationManager and
        // locationListener stay null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationUpdateListener(this);
            try {
                // A 0 ms and 0 m threshold asks for every GPS fix. An exception, such as a missing
                // provider, is swallowed.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // A zero latitude or longitude counts as having no starting point, and the camera stays at
        // the map's default.
        if (latitude != 0 && longitude != 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        }
    }

    /** Shows the predictions for the typed text; a picked one is fetched and returned. */
    public static void performSearch(ChooseLocation activity) {
        // Replaces the recent-place adapter and its click handler, so from now on taps on the list
        // resolve predictions and not recent places.
        activity.placeList.setAdapter(activity.autoCompleteAdapter);
        activity.placeList.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes predictions directly, so the adapter's list must match the rows
            // shown.
            PlaceAutocompleteAdapter.Prediction prediction = activity.autoCompleteAdapter.predictions.get(position);
            activity.searchState = 1;
            // The address is taken from the prediction at once. Coordinates come only from a
            // successful fetch, handled through ActivityCallbackListener mode 1.
            activity.address = prediction.fullText.toString();
            // Only LAT_LNG is requested, because the address text already comes from the
            // prediction.
            FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.placeId.toString(), Collections.singletonList(Place.Field.LAT_LNG));
            activity.placesClient.fetchPlace(request)
                    .addOnSuccessListener(new ActivityCallbackListener(new ChooseLocationPlaceListener(activity), 1));
        });
        activity.autoCompleteAdapter.getFilter().filter(activity.searchInput.getText().toString());
    }

    /**
     * One recent or saved place row, parsed in onCreate.
     */
    public static final class LocationItem {
        public String address;
        public double latitude, longitude;
    }

    /**
     * Carries the activity to the handler for a successful place fetch.
     */
    public static final class ChooseLocationPlaceListener {
        public final ChooseLocation owner;

        public ChooseLocationPlaceListener(ChooseLocation owner) {
            this.owner = owner;
        }
    }
}
