/*
 * Runs a car-ride ordering screen. It reads the user's id, token, last position and language from
 * the local database, sets the locale, loads two maps and the order form, and starts background
 * pricing and car queries. Taps on the history list, the favorite lists and the inputs walk the
 * order through selectionStep: first the destination, then the pickup, then the order form. Each
 * task and listener is built with a reference to this activity. The public fields hold the shared
 * order state: coordinates, addresses, prices, payment mode and promo. The first GPS fix, or a
 * favorite tap, seeds the pickup and starts a loading task, while fetchRoute and retryFetch drive
 * the route request and payment methods recompute the shown total from basePrice and
 * discountAmount.
 */
package com.lordedor.indojek;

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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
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
import app.handlers.CarBackgroundTask;
import app.handlers.CarRequestTask;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.ItemClickListener2;
import app.handlers.MapReadyListener;
import app.handlers.BitmapUtil;
import app.handlers.ServiceCarClickListener;
import app.handlers.ServiceCarClickListener2;
import app.handlers.ServiceCarResultHandler;
import app.handlers.ServiceCarResultListener;
import app.handlers.ServiceLayoutClickListener;
import app.handlers.ServiceMapReadyListener;
import app.handlers.VisibilitySwapClickListener;

@SuppressLint("SetTextI18n")
public class ServiceCar extends AppCompatActivity {
    /**
     * Passed as the mode argument to CarRequestTask in onCreate and to ServiceLayoutClickListener
     * for the second-destination remove button.
     */
    public static final int ZERO = 0;

    public final BitmapUtil appHelper = new BitmapUtil(ServiceCar.this);
    /**
     * Every openDatabase in onCreate and in the location listener is followed by a close before
     * the next query.
     */
    public final DatabaseHelper database = new DatabaseHelper(ServiceCar.this);

    /**
     * driverMap comes from fragment map1 and shows the current position and nearby cars; routeMap
     * comes from map2 and shows the order's markers. Both stay null until set outside this file,
     * and onCreate and onResume request a map only while its field is null. showNearbyCars and
     * drawMarkers draw nothing while their map is null.
     */
    public GoogleMap driverMap = null, routeMap = null;
    /**
     * Both are kept as fields so the listener itself and onDestroy can call removeUpdates.
     */
    public LocationManager locationManager = null;
    public LocationListener locationListener = null;

    public ListView historyToList;
    public RelativeLayout toInitiateLayout, fromInitiateLayout, nextLayout, loadingLayout;
    public ScrollView orderContainer;

    public EditText fromInput, toInput, to2Input, fromDetailInput, toDetailInput, to2DetailInput, noteInput, driverOptionInput;
    public TextView currentAddressText, promoText, promoValueText, totalText, distanceText, priceText, paymentText;
    public ImageView resetPromoButton;

    public Marker fromMarker, toMarker, to2Marker;
    public Polyline routeLine;

    /**
     * "from" is the pickup, "to" the destination and "to2" the optional second destination, each
     * with an address and a note.
     */
    public String userId, userToken, languageId, fromAddress, fromNote, toAddress, toNote, to2Address, to2Note, driverOption,
            fromDetailNote;
    /**
     * Decimal degrees. A 0 in either component counts as "not set" in fetchRoute, retryFetch and
     * drawMarkers.
     */
    public double curLat, curLng, fromLat, fromLng, toLat, toLng, to2Lat, to2Lng;
    /**
     * locationSet is 0 until the pickup is first seeded from the current position. selectionStep
     * is 1 while choosing the destination, 2 while choosing the pickup and 3 once the order form
     * shows. paymentMode is 0 after selectRegularPayment and 1 after selectDiscountPayment.
     * retryCount counts retryFetch calls since the last fetchRoute.
     */
    public int startingPrice, startingKilometers, pricePerKilometer, discountAmount,
            locationSet, paymentMode, distance, basePrice, selectionStep = 1, maxServiceDistance, retryCount;
    /**
     * An empty promoCode means no promo applies; only then do the payment methods change
     * discountAmount.
     */
    public String promoCode, lastQueryText;

    /**
     * showNearbyCars draws a marker only for cars whose status is 2.
     */
    public static final class NearbyCar {
        public final int status;
        public final double latitude;
        public final double longitude;

        public NearbyCar(int status, double latitude, double longitude) {
            this.status = status;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A null array makes showNearbyCars throw inside its try and draw nothing.
     */
    public NearbyCar[] nearbyCars = null;
    /**
     * Starts at 1; showNearbyCars sets it to 0 when no status-2 car is found, and only onCreate
     * sets it back to 1.
     */
    public int carsAvailable = 1;

    /**
     * Shared by both FavoriteAdapter instances. getItemCount and the click handler read this
     * field, not the adapter's items array.
     */
    public FavoriteLocation[] favoriteLocations;
    public static final class FavoriteLocation {
        public final String name;
        public final String address;
        /**
         * Boxed Doubles; they are unboxed when a tap copies them into the primitive coordinate
         * fields.
         */
        public final Double latitude;
        public final Double longitude;

        public FavoriteLocation(String name, String address, Double latitude, Double longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A non-static inner class, so its view holder can write the activity's order fields and views
     * directly.
     */
    public final class FavoriteAdapter extends RecyclerView.Adapter {
        public final FavoriteLocation[] items;
        public final int layoutResId;

        public FavoriteAdapter(FavoriteLocation[] items) {
            this.items = items;
            this.layoutResId = R.layout.inc_rv_favorite_location;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates FavoriteViewHolder instances.
            FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
            FavoriteLocation item = items[position];
            viewHolder.nameText.setText(item.name);
        }

        @Override
        public final int getItemCount() {
            return favoriteLocations.length;
        }

        public final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView nameText;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.TVNamaLokasi);
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition returns NO_POSITION while a layout is pending or the item is
                // gone, so such a tap is ignored.
                final int position = getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    // Hides the keyboard, since a tap replaces typing an address.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    FavoriteLocation selectedItem = favoriteLocations[position];
                    // At step 1 a tap sets the destination and switches to the pickup chooser. At
                    // step 2 it sets the pickup and opens the order form. Taps at step 3 change
                    // nothing.
                    if (selectionStep == 1) {
                        selectionStep = 2;

                        toAddress = selectedItem.address;
                        toLat = selectedItem.latitude;
                        toLng = selectedItem.longitude;

                        toInput.setText(toAddress);
                        fromInitiateLayout.setVisibility(View.VISIBLE);
                        toInitiateLayout.setVisibility(View.INVISIBLE);
                        orderContainer.setVisibility(View.GONE);

                        // If no GPS fix has seeded the pickup yet, the current position is used as
                        // the pickup and the loading task starts. The location listener runs the
                        // same block, and whichever runs first sets locationSet so the other skips
                        // it.
                        if (locationSet == 0) {
                            locationSet = 1;
                            fromLat = curLat;
                            fromLng = curLng;
                            showLoading();
                        }
                    } else if (selectionStep == 2) {
                        fromAddress = selectedItem.address;
                        fromLat = selectedItem.latitude;
                        fromLng = selectedItem.longitude;
                        fromInput.setText(fromAddress);

                        // The driver option is cleared while the input shows the first option's
                        // text. onCreate applies the same default.
                        String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
                        driverOption = "";
                        driverOptionInput.setText(options[0]);

                        // Runs before selectionStep becomes 3. It redraws the markers with the new
                        // pickup and destination and starts the pricing or route task.
                        fetchRoute();
                        selectionStep = 3;
                        fromInitiateLayout.setVisibility(View.GONE);
                        toInitiateLayout.setVisibility(View.GONE);
                        orderContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public HistoryLocation[] historyLocations;
    public static final class HistoryLocation {
        public final String name;
        public final double latitude;
        public final double longitude;

        public HistoryLocation(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Static, so it takes a Context. getView casts that context to Activity, so the adapter must
     * be built with an Activity.
     */
    public static final class HistoryAdapter extends ArrayAdapter<HistoryLocation> {
        public final int layoutResId;
        public final Context context;
        public final HistoryLocation[] items;

        public HistoryAdapter(Context mContext, HistoryLocation[] mData) {
            super(mContext, R.layout.inc_row_history_location, mData);

            this.layoutResId = R.layout.inc_row_history_location;
            this.context = mContext;
            this.items = mData;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ItemViewHolder holder = null;

            // A fresh row gets a holder stored in its tag; a recycled row reuses that holder
            // instead of calling findViewById again.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new ItemViewHolder();
                holder.nameText = (TextView) row.findViewById(R.id.TVNamaLokasi);
                row.setTag(holder);
            } else {
                holder = (ItemViewHolder) row.getTag();
            }

            HistoryLocation item = items[position];
            holder.nameText.setText(item.name);

            return row;
        }

        public static final class ItemViewHolder {
            public TextView nameText;
        }
    }

    /**
     * Registered as field initializers, so they exist before the activity is started, as
     * registerForActivityResult requires. Two handler classes are used, each with modes 0 and 1.
     */
    public final ActivityResultLauncher<Intent> fromResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceCarResultListener(this, 0));
    public final ActivityResultLauncher<Intent> toResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceCarResultHandler(this, 0));
    public final ActivityResultLauncher<Intent> to2ResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceCarResultListener(this, 1));
    public final ActivityResultLauncher<Intent> detailResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServiceCarResultHandler(this, 1));

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Installs CrashHandler as the default handler for uncaught exceptions on threads that set
        // none of their own, including the task threads started here.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Lifts StrictMode's thread checks, so disk or network calls on this thread are not
        // flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            // A failure here is ignored, and the openDatabase calls below run anyway.
            database.copyDatabaseIfMissing();
        } catch (Exception e) {}

        Intent intent = getIntent();
        // A missing extra gives 0, which triggers the fallback to stored coordinates below.
        curLat = intent.getDoubleExtra("curlat",0);
        curLng = intent.getDoubleExtra("curlng",0);

        // All order state is reset on each creation, so a recreated activity starts a new order at
        // step 1.
        fromLat = 0;
        fromLng = 0;
        fromAddress = "";
        fromNote = "";

        toLat = 0;
        toLng = 0;
        toAddress = "";
        toNote = "";

        to2Lat = 0;
        to2Lng = 0;
        to2Address = "";
        to2Note = "";
        driverOption = "";
        fromDetailNote = "";

        paymentMode = 0;
        distance = 0;
        basePrice = 0;
        promoCode = "";
        discountAmount = 0;
        retryCount = 0;
        lastQueryText = "";

        locationSet = 0;
        carsAvailable = 1;

        database.openDatabase();
        // settings[0] is the user id and settings[1] the token; indices 3 and 4 hold the last
        // stored latitude and longitude.
        String[] settings = database.getSettings();
        database.close();
        userId = settings[0];
        userToken = settings[1];
        // Stored coordinates are integer micro-degrees
        if (curLat == 0 || curLng == 0) {
            // For example, a stored "12345678" becomes 12.345678.
            curLat = Double.parseDouble(settings[3]) / 1000000;
            curLng = Double.parseDouble(settings[4]) / 1000000;
        }

        database.openDatabase();
        // A counter value of "2" selects English; any other value selects "in".
        languageId = String.valueOf(database.getCounterValue());
        database.close();
        String language = languageId.equals("2") ? "en" : "in";

        try {
            String currentLang = language;
            if (!currentLang.equalsIgnoreCase("")) {
                String languageToLoad = language;

                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;

                // Strings fetched after this, such as the layout's text, the title and option
                // arrays, use the new locale.
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {}
        setContentView(R.layout.service_car_layout);
        // Requests each map asynchronously, and the ready listeners receive this activity.
        // onResume repeats the request while a field is still null.
        if (driverMap == null) {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map1);
            fragment.getMapAsync(new ServiceMapReadyListener(ServiceCar.this, 2));
        }
        if (routeMap == null) {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map2);
            fragment.getMapAsync(new MapReadyListener(ServiceCar.this, 2));
        }

        // A 0 starting price, starting kilometers or price per kilometer makes fetchRoute start
        // CarRequestTask mode 0 instead of CarBackgroundTask.
        startingPrice = 0;
        startingKilometers = 0;
        pricePerKilometer = 0;
        // maxServiceDistance is set to 0 here and is not read anywhere else in this class.
        maxServiceDistance = 0;
        selectionStep = 1;
        // Runs off the UI thread. fetchRoute keeps falling back to this request mode while the
        // pricing fields remain 0.
        new Thread(new CarRequestTask(ServiceCar.this, ZERO)).start();

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.inc_header);
        TextView titleText = (TextView) headerLayout.findViewById(R.id.TVJudul);
        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the text.
        titleText.setSelected(true);
        titleText.setText(getResources().getString(R.string.Layanan2));

        ImageButton backButton = (ImageButton) headerLayout.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 1));

        toInitiateLayout = (RelativeLayout) findViewById(R.id.RLInisiateTo);
        EditText toTrigger = (EditText) findViewById(R.id.ETAskTo);
        toTrigger.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 4));

        historyToList = (ListView) findViewById(R.id.LIHistoryTo);

        try {
            database.openDatabase();
            String[][] history = database.getRecentEntries();
            database.close();

            // A null result sets historyLocations to null. An empty array leaves the list without
            // an adapter.
            if (history != null) {
                if (history.length >= 1) {
                    historyLocations = new HistoryLocation[history.length];
                    for (int i = 0; i < history.length; i++) {
                        // Quotes are removed, then any character other than letters, digits, space
                        // and comma. For example, "Cafe's Corner #5" becomes "Cafes Corner 5".
                        String name = history[i][1].replaceAll("'", "").replaceAll("[^A-Za-z0-9 ,]", "");
                        // Coordinates are stored as integer micro-degrees. A non-integer value
                        // throws, and the catch below skips setting the adapter.
                        double lat = Integer.parseInt(history[i][2]);
                        double lng = Integer.parseInt(history[i][3]);
                        lat = lat / 1000000;
                        lng = lng / 1000000;
                        historyLocations[i] = new HistoryLocation(name, lat, lng);
                    }

                    HistoryAdapter adapter = new HistoryAdapter(ServiceCar.this, historyLocations);
                    historyToList.setAdapter(adapter);
                    // Taps on a history row go to ItemClickListener2 in mode 5.
                    historyToList.setOnItemClickListener(new ItemClickListener2(ServiceCar.this, 5));
                }
            } else {
                historyLocations = null;
            }
        } catch (Exception e) {}

        fromInitiateLayout = (RelativeLayout) findViewById(R.id.RLInisiateFrom);
        EditText fromTrigger = (EditText) findViewById(R.id.ETAskFrom);
        fromTrigger.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 4));

        currentAddressText = (TextView) findViewById(R.id.TVAddressCurrentLocation);
        Button useCurrentLocationButton = (Button) findViewById(R.id.BTUseCurrentLocation);
        useCurrentLocationButton.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 5));

        orderContainer = (ScrollView) findViewById(R.id.SCContainerOrder);
        fromInput = (EditText) findViewById(R.id.ETFrom);
        fromInput.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 5));
        fromDetailInput = (EditText) findViewById(R.id.ETDetailFrom);

        toInput = (EditText) findViewById(R.id.ETTo);
        toInput.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 6));
        toDetailInput = (EditText) findViewById(R.id.ETDetailTo);

        RelativeLayout to2AddLayout = (RelativeLayout) findViewById(R.id.RLTo2Container);
        RelativeLayout to2ContainerLayout = (RelativeLayout) findViewById(R.id.RLButtonAddMoreLocation);

        TextView to2AddButton = (TextView) findViewById(R.id.TVAddMoreLocation);
        // The "add more location" link swaps visibility between the add-button container and the
        // second-destination block; the remove icon is handled by ServiceLayoutClickListener.
        to2AddButton.setOnClickListener(new VisibilitySwapClickListener(to2ContainerLayout, to2AddLayout, 0));

        ImageView to2RemoveButton = (ImageView) findViewById(R.id.IVHapusDetailTo2);
        to2RemoveButton.setOnClickListener(new ServiceLayoutClickListener(ServiceCar.this, to2ContainerLayout, to2AddLayout, ZERO));

        to2Input = (EditText) findViewById(R.id.ETTo2);
        to2Input.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 6));
        to2DetailInput = (EditText) findViewById(R.id.ETDetailTo2);

        noteInput = (EditText) findViewById(R.id.ETUserNote);
        driverOptionInput = (EditText) findViewById(R.id.ETOpsiDriver);
        driverOptionInput.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 7));

        promoText = (TextView) findViewById(R.id.TVOpsiPromo);
        promoText.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 1));

        resetPromoButton = (ImageView) findViewById(R.id.IVResetKuponPromo);
        resetPromoButton.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 2));

        distanceText = (TextView) findViewById(R.id.TVDistance);
        priceText = (TextView) findViewById(R.id.TVPrice);
        promoValueText = (TextView) findViewById(R.id.TVNilaiPromo);
        totalText = (TextView) findViewById(R.id.TVTotal);
        paymentText = (TextView) findViewById(R.id.TVOpsiPayment);
        paymentText.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this,2));

        nextLayout = (RelativeLayout) findViewById(R.id.RLNext);
        Button nextButton = (Button) findViewById(R.id.BTNext);
        nextButton.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 3));

        // The loading overlay is shown while background tasks run; taps on it go to
        // ServiceCarClickListener2 in mode 3.
        loadingLayout = (RelativeLayout) findViewById(R.id.DialogLoading);
        loadingLayout.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 3));

        // Nearby cars are queried in CarRequestTask mode 2 only when a position is known from the
        // intent or the stored settings.
        if (curLat != 0 && curLng != 0) {
            new Thread(new CarRequestTask(ServiceCar.this, 2)).start();
        }

        String[] options = getResources().getStringArray(R.array.ArrayOpsiDriver);
        driverOption = "";
        driverOptionInput.setText(options[0]);

        // Without the location permission this only requests it; onRequestPermissionsResult calls
        // it again after a grant.
        startLocationUpdates();

        try {
            database.openDatabase();
            // Columns are name, address, latitude and longitude, with the last two in integer
            // micro-degrees.
            String[][] favorites = database.getRecentNonEmptyEntries();
            database.close();

            if (favorites != null) {
                if (favorites.length >= 1) {
                    favoriteLocations = new FavoriteLocation[favorites.length];
                    for (int i = 0; i < favorites.length; i++) {
                        String name = favorites[i][0].replaceAll("'", "").replaceAll("[^A-Za-z0-9 ,]", "");
                        // Unlike the name, the address also keeps parentheses.
                        String address = favorites[i][1].replaceAll("'", "").replaceAll("[^A-Za-z0-9() ,]", "");
                        // The int is divided by a double, so the result keeps decimals, e.g.
                        // 12345678 gives 12.345678, and is then boxed as a Double.
                        Double lat = Integer.parseInt(favorites[i][2]) / 1E06;
                        Double lng = Integer.parseInt(favorites[i][3]) / 1E06;
                        favoriteLocations[i] = new FavoriteLocation(name, address, lat, lng);
                    }

                    // Each RecyclerView gets its own LayoutManager and adapter, because a
                    // LayoutManager can be attached to only one RecyclerView. Both lists show the
                    // same array, and selectionStep decides what a tap sets, not which list was
                    // tapped.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ServiceCar.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapter = new FavoriteAdapter(favoriteLocations);
                    RecyclerView rvTo = (RecyclerView) findViewById(R.id.RVLocationTo);
                    rvTo.setLayoutManager(layoutManager);
                    rvTo.setAdapter(adapter);

                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(ServiceCar.this, RecyclerView.HORIZONTAL, false);
                    FavoriteAdapter adapter2 = new FavoriteAdapter(favoriteLocations);
                    RecyclerView rvFrom = (RecyclerView) findViewById(R.id.RVLocationFrom);
                    rvFrom.setLayoutManager(layoutManager2);
                    rvFrom.setAdapter(adapter2);
                }
            } else {
                TextView addFavToButton = (TextView) findViewById(R.id.TVAddFavoriteLocationTo);
                addFavToButton.setVisibility(View.VISIBLE);
                addFavToButton.setOnClickListener(new ServiceCarClickListener(ServiceCar.this, 0));

                TextView addFavFromButton = (TextView) findViewById(R.id.TVAddFavoriteLocationFrom);
                addFavFromButton.setVisibility(View.VISIBLE);
                addFavFromButton.setOnClickListener(new ServiceCarClickListener2(ServiceCar.this, 0));
            }
        } catch (Exception e) {}
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Covers the case where a map-ready callback has not yet set the field when the activity
        // resumes.
        if (driverMap == null) {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map1);
            fragment.getMapAsync(new ServiceMapReadyListener(ServiceCar.this, 2));
        }
        if (routeMap == null) {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map2);
            fragment.getMapAsync(new MapReadyListener(ServiceCar.this, 2));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in startLocationUpdates. A denial or an empty result
        // leaves the activity without location updates.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Always redraws the markers first. While any pricing field is 0 it starts CarRequestTask mode
     * 0 instead of the route request. Otherwise it needs both pickup and destination set, resets
     * retryCount, shows the loading overlay and starts CarBackgroundTask mode 1. With pricing
     * loaded but an endpoint unset, it only redraws the markers.
     */
    public final void fetchRoute() {
        drawMarkers();
        if (startingPrice == 0 || startingKilometers == 0 || pricePerKilometer == 0) {
            new Thread(new CarRequestTask(ServiceCar.this, 0)).start();
        } else {
            if (fromLat != 0 && fromLng != 0 && toLat != 0 && toLng != 0) {
                retryCount = 0;
                loadingLayout.setVisibility(View.VISIBLE);
                new Thread(new CarBackgroundTask(ServiceCar.this, 1)).start();
            }
        }
    }

    /**
     * The counter is raised before the check. After fetchRoute resets it to 0, the first and
     * second calls retry (counts 1 and 2), and the third call (count 3) only shows the connection
     * toast. An unset endpoint also goes straight to the toast.
     */
    public final void retryFetch() {
        retryCount++;
        if (fromLat == 0 || fromLng == 0 || toLat == 0 || toLng == 0 || retryCount >= 3) {
            Toast.makeText(ServiceCar.this, getResources().getString(R.string.ErrConnectionToServerGoogle),
                    Toast.LENGTH_LONG).show();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            new Thread(new CarBackgroundTask(ServiceCar.this, 1)).start();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back always starts Home and finishes this screen, whatever selectionStep is.
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onDestroy() {
        try {
            // Stops GPS updates so the listener does not outlive the activity.
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {}

        super.onDestroy();
    }

    public final void startLocationUpdates() {
        try {
            // Checks the permission first; the request uses code 1, which
            // onRequestPermissionsResult checks.
            if (ContextCompat.checkSelfPermission(ServiceCar.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ServiceCar.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager = (LocationManager)
                        getSystemService(Context.LOCATION_SERVICE);

                // Only the GPS provider is used. If it is disabled, no listener is registered and
                // no fix arrives.
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    locationListener = new LocationListener() {
                        @Override
                        public final void onLocationChanged(Location location) {
                            try {
                                curLat = location.getLatitude();
                                curLng = location.getLongitude();

                                if (driverMap != null) {

                                    database.openDatabase();
                                    // Stored as integer micro-degrees, truncated toward zero; e.g.
                                    // 12.3456789 becomes 12345678.
                                    database.updateExtras(
                                            String.valueOf((int) (curLat * 1000000)),
                                            String.valueOf((int) (curLng * 1000000)));
                                    database.close();

                                    if (locationSet == 0) {
                                        locationSet = 1;
                                        fromLat = curLat;
                                        fromLng = curLng;
                                        showLoading();
                                    }

                                    LatLng curLocation = new LatLng(curLat, curLng);
                                    // Jumps to zoom 12 at the fix, then animates to zoom 15 over
                                    // 1000 ms.
                                    driverMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLocation, 12.0F));
                                    float zoom = 15;
                                    driverMap.animateCamera(
                                            CameraUpdateFactory.zoomTo(zoom), 1000, null);

                                    // Only the first fix is needed
                                    if (locationManager != null && locationListener != null) {
                                        locationManager.removeUpdates(locationListener);
                                    }
                                }
                            } catch (Exception e) {}
                        }

                        @Override
                        public final void onProviderEnabled(String provider) {}

                        @Override
                        public final void onProviderDisabled(String provider) {}

                        @Override
                        public final void onStatusChanged(String provider, int status, Bundle extras) {}
                    };

                    // A minimum time and distance of 0 deliver every fix until the listener
                    // removes itself.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Removes the previous markers and routeLine, then adds a marker for each endpoint whose
     * coordinates are set. The route line is not redrawn here. The camera moves only when the
     * pickup or the destination is missing.
     */
    public final void drawMarkers() {
        try {
            if (routeMap != null) {
                try {
                    if (fromMarker != null) fromMarker.remove();
                    if (toMarker != null) toMarker.remove();
                    if (to2Marker != null) to2Marker.remove();
                    if (routeLine != null) routeLine.remove();
                } catch (Exception e2) {}

                if (fromLat != 0 && fromLng != 0) {
                    LatLng latLng = new LatLng(fromLat, fromLng);
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.marker_from_small);

                    GoogleMap mapController =
                            routeMap;
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(icon);
                    options.zIndex(1.0F);

                    fromMarker = mapController.addMarker(options);

                    // With only the pickup set, the camera centers on it at zoom 12 and animates
                    // to 14.
                    if (toLat == 0 && toLng == 0) {
                        routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0F));
                        routeMap.animateCamera(CameraUpdateFactory.zoomTo(14.0F), 1000, null);
                    }
                }

                if (toLat != 0 && toLng != 0) {
                    LatLng latLng = new LatLng(toLat, toLng);
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.marker_to_small);

                    GoogleMap mapController =
                            routeMap;
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(icon);
                    options.zIndex(1.0F);

                    toMarker = mapController.addMarker(options);

                    // With a destination but no pickup, the camera jumps to it at zoom 8. If to2
                    // is also set, the to2 block runs later and its camera move wins.
                    if (fromLat == 0 && fromLng == 0) {
                        routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8.0F));
                    }
                }

                if (to2Lat != 0 && to2Lng != 0) {
                    LatLng latLng = new LatLng(to2Lat, to2Lng);
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.marker_to2_small);

                    GoogleMap mapController =
                            routeMap;
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(icon);
                    options.zIndex(1.0F);

                    to2Marker = mapController.addMarker(options);

                    if (fromLat == 0 && fromLng == 0) {
                        routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8.0F));
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Touches a view, so it must be called on the UI thread. It starts CarBackgroundTask mode 0
     * behind the overlay.
     */
    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new CarBackgroundTask(ServiceCar.this, 0)).start();
    }

    /**
     * Adds a marker per status-2 car without removing earlier ones, so repeated calls stack
     * markers. An empty array, or one with no status-2 car, sets carsAvailable to 0.
     */
    public final void showNearbyCars() {
        try {
            if (driverMap != null) {
                boolean hasAvailableDriver = false;
                for (NearbyCar car : nearbyCars) {
                    if (car.status == 2) {
                        BitmapDescriptor icon = BitmapDescriptorFactory
                                .fromResource(R.mipmap.marker_car);

                        GoogleMap mapController =
                                driverMap;

                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(car.latitude, car.longitude));
                        options.title("");
                        options.snippet("");
                        options.icon(icon);

                        mapController.addMarker(options);

                        hasAvailableDriver = true;
                    }
                }

                if (!hasAvailableDriver) carsAvailable = 0;
            }
        } catch (Exception e) {}
    }

    /**
     * The transparent window background leaves only the Holo dialog's own frame visible.
     */
    public final void showNoDriverDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ServiceCar.this, android.R.style.Theme_Holo_Light_Dialog);
        dialogBuilder.setTitle(getResources().getString(R.string.DialogNoDriverTitle));
        dialogBuilder.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
        dialogBuilder.setPositiveButton("OK", new CancelDialogClickListener(7));
        Dialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    public final void showMessageDialog(String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ServiceCar.this,android.R.style.Theme_Holo_Light_Dialog);
            dialogBuilder.setMessage(message).setPositiveButton("OK", new DialogCancelListener(7));
            Dialog dialog = dialogBuilder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            // The message TextView exists only after show(), so centering must follow it; a
            // missing view throws and is ignored.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) {}
    }

    /**
     * Always switches the label to option 0. The discount and total are reset only when no promo
     * is applied; with a promo, the amounts shown stay as they are.
     */
    public final void selectRegularPayment() {
        paymentMode = 0;
        String[] paymentOptions = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        paymentText.setText(paymentOptions[0]);
        if (promoCode.equals("")) {
            promoValueText.setText("Rp. 0");
            discountAmount = 0;
            promoCode = "";
            promoText.setText("");
            resetPromoButton.setVisibility(View.GONE);
            // Locale.US groups with commas, which are then turned into dots: 12500 becomes
            // "12,500", then "Rp. 12.500".
            totalText.setText(String.format("Rp. %s", String.format(Locale.US,"%,d", basePrice).replace(',', '.')));
        }
    }

    public final void selectDiscountPayment() {
        paymentMode = 1;
        String[] paymentOptions = getResources().getStringArray(R.array.ArrayOpsiModePayment);
        paymentText.setText(paymentOptions[1]);
        if (promoCode.equals("")) {
            // 5% discount for this payment mode
            discountAmount = (basePrice * 5) / 100;
            promoValueText.setText(String.format("Rp. %s", String.format(Locale.US,"%,d", discountAmount).replace(',', '.')));
            totalText.setText(String.format("Rp. %s", String.format(Locale.US,"%,d", basePrice - discountAmount).replace(',', '.')));
        }
    }

    /**
     * Clears the promo and resets the total to basePrice even when paymentMode is 1. The 5%
     * discount returns only when selectDiscountPayment runs again.
     */
    public final void resetPromo() {
        promoValueText.setText("Rp. 0");
        discountAmount = 0;
        promoCode = "";
        promoText.setText("");
        totalText.setText(String.format("Rp. %s", String.format(Locale.US,"%,d", basePrice).replace(',', '.')));
        resetPromoButton.setVisibility(View.GONE);
    }
}
