/*
 * Runs the food service screen: it restores the user, last coordinates and language from the local
 * database, builds the header, search box, fixed category grid and merchant list, then fills a
 * horizontal server category strip and a promo pager from cached JSON or from background tasks.
 * onCreate does all setup in one pass and ends by showing the loading dialog and starting the
 * merchant list task on a new thread. The promo pager adapter and fragment are static and read the
 * static promoData, promoBitmaps and promoCount fields, while the inner RecyclerView adapters read
 * the activity's serverCategories and item arrays directly. GPS fixes update latitude and
 * longitude and are saved once accurate enough or after more than ten fixes. The search submit,
 * server category clicks and the near, favorite and poin row clicks open other screens with
 * tipe_layanan 4.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import app.handlers.LoadFoodTask;
import app.handlers.ServiceFoodTask;
import app.handlers.ServiceFoodSearchWatcher;
import app.handlers.SubscribeClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.BitmapUtil;
import app.handlers.ViewClickRouter;
import app.handlers.ServiceFoodClickListener;
import app.handlers.ServiceEditorActionListener;
import app.handlers.ServiceItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose public fields act as shared state: the listeners and tasks built with this as
 * argument receive the activity itself, and the inner adapters read its arrays and flags.
 * SetTextI18n suppresses the lint warning raised by setText calls with concatenated text, such as
 * the like count label.
 */
@SuppressLint("SetTextI18n")
public class ServiceFood extends AppCompatActivity {
    // Deklar. Objek Fitur
    public final BitmapUtil imageLoader = new BitmapUtil(this);
    /**
     * Every database access below is bracketed by its own openDatabase and close pair; keep that
     * pairing when adding calls.
     */
    public final DatabaseHelper database = new DatabaseHelper(this);
    // Deklar. Variabel Global
    public String userName, userPhone, languageCode;
    /**
     * Decimal degrees; the database stores them as integer microdegrees, multiplied or divided by
     * 1E6 on the way.
     */
    public double latitude, longitude;
    /**
     * Read from the database in onCreate; when true, promo images and the category follow-up task
     * are skipped and merchant rows show a placeholder picture.
     */
    public Boolean slowConnection = false;
    // Deklar. Promo Slider
    public static String[][] promoData;
    /**
     * Indexed like promoData rows; PromoFragment reads the bitmap at its own position. Static,
     * like promoData and promoCount, because the static pager adapter and fragment hold no
     * activity reference to read them through.
     */
    public static Bitmap[] promoBitmaps;
    public ViewPager promoPager;
    /**
     * Page count returned by PromoPagerAdapter; reset to 0 in onCreate and set to the number of
     * cached promo rows when they are parsed.
     */
    public static int promoCount;
    public int pageIndex;
    public PromoPagerAdapter promoAdapter = null;
    /**
     * Null until assigned; onDestroy removes all its pending callbacks and messages when it is
     * non-null.
     */
    public Handler handler = null;
    // Deklar. Kategori Default
    public FoodCategory[] defaultCategories;
    /**
     * Categories parsed from the cached JSON under key 2004, with null icons; stays null when
     * nothing usable is cached, and CustomCategoryAdapter and its click handler index it directly.
     */
    public FoodCategory[] serverCategories = null;
    // Deklar. Kategori Server
    public CustomCategoryAdapter categoryAdapter = null;
    // Deklar. Search Box
    public EditText searchField;
    // Deklar. Tombol
    public ImageButton searchButton;
    // Deklar. Layout
    public RelativeLayout loadingDialog, noMerchantLayout, showMoreLayout;
    // Deklar. View
    public ImageView loadingPromoImage;
    // Deklar. Lokasi
    public LocationManager locationManager = null;
    /**
     * Kept so the listener can unregister itself after saving a fix and so onDestroy can
     * unregister it.
     */
    public LocationListener gpsListener = null;
    /**
     * Number of fixes received since onCreate reset it; more than ten fixes ends tracking even
     * without a precise fix.
     */
    public int locationUpdateCount;
    // Deklar. List Merchant
    public HelperListView merchantListView;
    /**
     * Item arrays behind the list and the near, favorite and poin adapters; those adapters take
     * their item count and click target from these fields.
     */
    public FoodItem[] bestItems, nearItems, newItems, favoriteItems, poinItems;
    public MerchantListAdapter merchantListAdapter = null;
    public NearAdapter nearAdapter = null;
    public FavoriteAdapter favoriteAdapter = null;
    public PoinAdapter poinAdapter = null;
    // Deklar. Variabel Lain (ke Server)
    public int loadCount = 0;
    // Deklar. Navigating Away
    public Boolean navigatingAway = false;

    public ServiceFood() {
    }

    /**
     * Hands the typed keyword to SearchMerchant. The text is read before the field is cleared, so
     * the order of those two steps matters; navigatingAway is raised first.
     */
    public final void submitSearch() {
        try {
            navigatingAway = true;
        } catch (Exception ignored) {
        }
        // Dapatkan Keyword-Nya
        String searchString = searchField.getText().toString();
        // Clear Field-Nya
        searchField.setText("");
        // Pergi ke Halaman Pencarian
        Intent intent = new Intent(this, SearchMerchant.class);
        // Service type 4 is the value every launch from this screen sends; kata_kunci carries the
        // keyword, which may be an empty string since nothing checks it.
        intent.putExtra("tipe_layanan", 4);
        intent.putExtra("kata_kunci", searchString);
        startActivity(intent);
    }

    /**
     * Back returns to Home explicitly and finishes this activity, rather than popping whatever was
     * below it on the task stack.
     */
    @Override
    public void onBackPressed() {
        try {
            navigatingAway = true;
        } catch (Exception ignored) {
        }
        // Kembali ke Home
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * Setup runs in a fixed order: database and coordinates, language, layout, then views and
     * listeners, then cached data and background threads. The locale must be applied before
     * setContentView so inflated strings use it, and every findViewById call needs the layout set
     * first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed for every thread of the process, not only this screen, and replaced each time
        // the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Keyboard Otomatis Tutup
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A failure to copy is ignored; the openDatabase calls below then run against whatever
        // file exists.
        try {
            // Copy Database
            database.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }
        // Dapatkan Bawaan Koordinat
        Intent intent = getIntent();
        // Missing extras default to 0, which the coordinate check below treats as unknown.
        latitude = intent.getDoubleExtra("curlat", 0);
        longitude = intent.getDoubleExtra("curlng", 0);
        // Cek Koneksi
        database.openDatabase();
        // isEnabled is read here as the slow connection flag.
        slowConnection = database.isEnabled();
        database.close();
        // Reopened for a separate read; the settings row supplies the name at index 0, the phone
        // at 1 and stored coordinates at 3 and 4.
        database.openDatabase();
        String[] dataUser;
        dataUser = database.getSettings();
        database.close();
        userName = dataUser[0];
        userPhone = dataUser[1];
        // Cek Koordinat
        if (latitude == 0 || longitude == 0) {
            // Ambil Koordinat Terakhir dari Database
            latitude = Double.parseDouble(dataUser[3]) / 1E6;
            // Stored values are integer microdegrees: a stored 106816666 gives 106.816666. Either
            // coordinate being 0 triggers the fallback, so both are replaced together; a
            // non-numeric stored value throws NumberFormatException here, outside any try.
            longitude = Double.parseDouble(dataUser[4]) / 1E6;
        }
        // Set Bahasa
        database.openDatabase();
        // The counter value serves as the language setting; only "2" selects English.
        languageCode = String.valueOf(database.getCounterValue());
        database.close();
        String languageToLoad;
        // For example a counter of 2 gives "en"; 1, 0 or any other value gives "in".
        if (languageCode.equals("2")) {
            languageToLoad = "en";
        } else {
            languageToLoad = "in";
        }
        // Locale.setDefault affects the whole process, and updateConfiguration rewrites the base
        // context's resources so the getString calls below return text in the chosen language.
        // Errors leave the current locale in place.
        try {
            if (!languageToLoad.equalsIgnoreCase("")) {
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        // Layout
        setContentView(R.layout.service_food_layout);
        // Reset Counter
        locationUpdateCount = 0;
        // The static promo fields outlive the activity, so the count is reset before the pager
        // could ask for it; promoData and promoBitmaps are not cleared here.
        promoCount = 0;
        promoAdapter = null;
        // Header
        RelativeLayout customHeader = findViewById(R.id.inc_header);
        // Header comes from an included layout; setSelected(true) is what lets a
        // marquee-ellipsized TextView scroll.
        TextView TVJudul = customHeader.findViewById(R.id.TVJudul);
        TVJudul.setSelected(true);
        TVJudul.setText(getResources().getString(R.string.Layanan4));
        ImageButton BTBack = customHeader.findViewById(R.id.BTBack);
        BTBack.setVisibility(View.VISIBLE);
        BTBack.setOnClickListener(new ServiceFoodClickListener(this, 0));
        // Search Box
        searchField = findViewById(R.id.ETSearch);
        searchField.addTextChangedListener(new ServiceFoodSearchWatcher(this));
        searchField.setOnEditorActionListener(new ServiceEditorActionListener(this, 0));
        // Tombol OK
        searchButton = findViewById(R.id.IBDoSearch);
        searchButton.setOnClickListener(new ServiceFoodClickListener(this, 1));
        // Promo Slider
        promoPager = findViewById(R.id.pager);
        // Placeholder behind the pager; on a slow connection it switches to the slow connection
        // image and no promo task is started.
        loadingPromoImage = findViewById(R.id.IVLoadingPromo);
        // Cek Koneksi Jelek atau Normal
        if (slowConnection) {
            // Koneksi Jelek
            loadingPromoImage.setImageResource(R.mipmap.bg_slow_connection);
        }
        // Kategori dari Default
        try {
            // Three fixed categories: grid positions 0 to 2 hold ids "1" to "3" with bundled icons
            // and localized names.
            defaultCategories = new FoodCategory[3];
            defaultCategories[0] = new FoodCategory("1", BitmapFactory.decodeResource(getResources(), R.mipmap.bt_food_best), getResources().getString(R.string.Category1));
            defaultCategories[1] = new FoodCategory("2", BitmapFactory.decodeResource(getResources(), R.mipmap.bt_food_near), getResources().getString(R.string.Category2));
            defaultCategories[2] = new FoodCategory("3", BitmapFactory.decodeResource(getResources(), R.mipmap.bt_food_new), getResources().getString(R.string.Category3));
            HelperGridView GRMainCategory = findViewById(R.id.GRMainCategory);
            GRMainCategory.expanded = true;
            if (defaultCategories != null) {
                CategoryGridAdapter gradapter = new CategoryGridAdapter(this, defaultCategories);
                GRMainCategory.setAdapter(gradapter);
                GRMainCategory.setOnItemClickListener(new ServiceItemClickListener(this, 0));
            }
        } catch (Exception ignored) {
        }
        // Loading Dialog
        loadingDialog = findViewById(R.id.DialogLoading);
        // Giving the dialog a click listener makes it consume taps while visible, so they do not
        // reach the views beneath it.
        loadingDialog.setOnClickListener(new ServiceFoodClickListener(this, 2));
        // Kotak Peringatan Merchant Tidak Ada Data
        noMerchantLayout = findViewById(R.id.RLNoDataMerchant);
        // Kotak Klik Show More
        showMoreLayout = findViewById(R.id.RLShowMore);
        TextView TVShowMore = findViewById(R.id.TVShowMore);
        TVShowMore.setOnClickListener(new ViewClickRouter(this, 11));
        // List Merchant
        merchantListView = findViewById(R.id.LIMerchant);
        merchantListView.expanded = true;
        merchantListView.setClickable(true);
        // Cek Fitur Lokasi
        requestLocation();
        // Widget Kategori Server
        try {
            // Cached server categories: the value for key 2004 is either "0" or JSON. With a
            // non-empty data_category array, each entry becomes a FoodCategory with a null icon
            // and the strip is shown at once; otherwise LoadFoodTask mode 0 is started on a new
            // thread.
            String resultCategory;
            serverCategories = null;
            // Dapatkan dari Database
            database.openDatabase();
            resultCategory = database.getValue("2004");
            database.close();
            JSONObject jsonObject;
            // The JSONObject is only built when the value is not "0"; invalid JSON throws and is
            // swallowed, leaving serverCategories null and starting no task.
            if (!resultCategory.equals("0") && (jsonObject = new JSONObject(resultCategory)).has("data_category")) {
                // Ada Data Category
                JSONArray arrayCategory = jsonObject.getJSONArray("data_category");
                // An empty array leaves serverCategories null and starts no load task.
                if (arrayCategory.length() != 0) {
                    // Ada Data
                    serverCategories = new FoodCategory[arrayCategory.length()];
                    for (int i = 0; i < arrayCategory.length(); i++) {
                        String idCategory = arrayCategory.getJSONObject(i).getString("id_category_merchant");
                        String nameCategory = arrayCategory.getJSONObject(i).getString("name");
                        // For example
                        // {"data_category":[{"id_category_merchant":"7","name":"Pizza"}]} yields
                        // one entry with id "7" and name Pizza. A missing key throws mid-loop, and
                        // showCategories is then skipped.
                        serverCategories[i] = new FoodCategory(idCategory, null, nameCategory);
                    }
                    // Show
                    showCategories();
                }
            } else {
                // Async - Load Category
                Thread thread = new Thread(new LoadFoodTask(this, 0));
                // The load runs off the UI thread; onCreate carries on without waiting for it.
                thread.start();
            }
        } catch (Exception ignored) {
        }
        // Widget Promo Server
        try {
            String result;
            // Dapatkan dari Database
            database.openDatabase();
            // Promo cache under key 1004, parsed the same way into rows of id_slide_promo, versi
            // and target.
            result = database.getValue("1004");
            database.close();
            JSONObject jsonObject;
            if (!result.equals("0") && (jsonObject = new JSONObject(result)).has("data_form_promo")) {
                // Ada Data
                JSONArray arrayPromo = jsonObject.getJSONArray("data_form_promo");
                if (arrayPromo.length() != 0) {
                    // Ada Data
                    promoData = new String[arrayPromo.length()][3];
                    // Set together with promoData so the pager counts exactly as many pages as
                    // there are rows.
                    promoCount = arrayPromo.length();
                    for (int i = 0; i < arrayPromo.length(); i++) {
                        promoData[i][0] = arrayPromo.getJSONObject(i).getString("id_slide_promo");
                        promoData[i][1] = arrayPromo.getJSONObject(i).getString("versi");
                        promoData[i][2] = arrayPromo.getJSONObject(i).getString("target");
                    }
                    // Cek Koneksi
                    if (!slowConnection) {
                        // Async - Load Promo
                        Thread thread = new Thread(new LoadFoodTask(this, 1));
                        // Promo images are only fetched on a normal connection; on a slow one
                        // promoCount is still set but promoBitmaps is left as it was.
                        thread.start();
                    }
                }
            } else {
                // Async - Load Category
                Thread thread = new Thread(new LoadFoodTask(this, 0));
                thread.start();
            }
        } catch (Exception ignored) {
        }
        // Loading Dialog
        loadingDialog.setVisibility(View.VISIBLE);
        // Load List Merchant
        new Thread(new ServiceFoodTask(this, 0)).start();
    }

    // Request Lokasi
    public final void requestLocation() {
        // Asks for fine location with request code 1 when it is missing;
        // onRequestPermissionsResult calls this again after a grant. With permission and GPS
        // enabled it registers gpsListener for every GPS fix, with zero minimum time and distance;
        // with GPS off it does nothing, leaving the coordinates from onCreate in use. Any
        // exception, such as a SecurityException, is swallowed.
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean isGPSEnabled;
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnabled) {
                        // GPS Aktif
                        gpsListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                try {
                                    // Each fix replaces the coordinates straight away, even an
                                    // imprecise one, so readers of latitude and longitude see the
                                    // newest value.
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    locationUpdateCount++;
                                    // Cek Akurasi
                                    if (locationUpdateCount > 10 || location.getAccuracy() < 50) {
                                        // Save Koordinat
                                        database.openDatabase();
                                        // Reached when over ten fixes have arrived or accuracy is
                                        // under 50 metres. Example: latitude 1.5 is stored as
                                        // "1500000"; the int cast truncates digits beyond six
                                        // decimals toward zero.
                                        database.updateExtras(String.valueOf((int) (latitude * 1E6)), String.valueOf((int) (longitude * 1E6)));
                                        database.close();
                                        // Matikan GPS untuk Hemat Baterai
                                        if (locationManager != null && gpsListener != null) {
                                            // Unregistering here ends tracking after the first
                                            // saved fix.
                                            locationManager.removeUpdates(gpsListener);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }
                        };
                        // Get Update per Sec
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Set Kategori
    public final void showCategories() {
        // Binds serverCategories to the horizontal RecyclerView and, on a normal connection,
        // starts ServiceFoodTask mode 1 on a new thread. Does nothing while serverCategories is
        // null. A new adapter is built on each call, so calling it again after serverCategories
        // changes rebinds the strip.
        try {
            if (serverCategories != null) {
                // Ada Data
                RecyclerView RVCustomCategory = findViewById(R.id.RVCustomCategory);
                RVCustomCategory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                // Buat Adapter-Nya
                categoryAdapter = new CustomCategoryAdapter(serverCategories);
                // Install Adapter-Nya
                RVCustomCategory.setAdapter(categoryAdapter);
                if (!slowConnection) {
                    // Ready
                    new Thread(new ServiceFoodTask(this, 1)).start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops GPS updates and clears the handler queue before the superclass teardown, so later
     * fixes and posted work are not delivered to this activity. Each step has its own catch so a
     * failure in one does not skip the other.
     */
    @Override
    public void onDestroy() {
        try {
            if (locationManager != null && gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
        } catch (Exception ignored) {
        }
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    // Request Lokasi
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, used by requestLocation, is handled; a denial or an empty result,
        // as after a cancelled dialog, leaves location off.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    // Tipe Data Kategori
    public static final class FoodCategory {
        /**
         * Shared by the fixed grid, which sets icon from resources, and the server strip, which
         * leaves icon null; id is a numeric string parsed on click.
         */
        public final String id;
        public Bitmap icon;
        public final String name;

        public FoodCategory(String id, Bitmap photo, String name) {
            this.id = id;
            this.icon = photo;
            this.name = name;
        }
    }

    // Adapter Grid Category
    public static final class CategoryGridAdapter extends ArrayAdapter<FoodCategory> {

        public final Context context;
        public final int layoutRes = R.layout.inc_grid_category_main;
        public final FoodCategory[] categories;

        /**
         * values must not be null; the adapter keeps the same array it passes to ArrayAdapter, so
         * getView and getCount agree.
         */
        public CategoryGridAdapter(Context context, FoodCategory[] values) {
            super(context, R.layout.inc_grid_category_main, values);
            this.context = context;
            this.categories = values;
        }

        /**
         * Reuses convertView and its ViewHolder tag when given, inflating and looking up the two
         * child views only for new rows.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Reusing views
            ViewHolder rowHolder;
            View rowView = convertView;
            if (rowView == null) {
                // context must be an Activity; ServiceFood passes itself.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(layoutRes, parent, false);
                rowHolder = new ViewHolder();
                rowHolder.icon = rowView.findViewById(R.id.IVGambarMenu);
                rowHolder.name = rowView.findViewById(R.id.TVNamaMenu);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (ViewHolder) rowView.getTag();
            }

            // Masukkan Hasil Query-nya
            FoodCategory event = categories[position];

            // Set ke View-nya
            rowHolder.icon.setImageBitmap(event.icon);
            rowHolder.name.setText(event.name);

            return rowView;
        }

        public static final class ViewHolder {
            public ImageView icon;
            public TextView name;
        }
    }

    // ### Bagian Merchant

    // Tipe Data Merchant
    public static final class FoodItem {
        /**
         * Constructor parameters come in a different order from these fields: closed comes before
         * distance, and pointsText before index, so match arguments by position in the
         * constructor.
         */
        public final String merchantId, merchantName, address, distance, eta, tags, pointsText;
        /**
         * closed 0 makes every adapter here show the closed icons; subscribed 0 shows the off
         * icon; likeCount above 0 shows the like row in the main list.
         */
        public final int closed, sortOrder, subscribed, likeCount, index;
        public Bitmap photo;
        /**
         * Starts at 0, which MerchantListAdapter renders as GONE; only a non-zero value shows the
         * row.
         */
        public int visibility;

        public FoodItem(String merchantId, String merchantName, String address, int closed, String distance, String eta, int sortOrder, int subscribed, int likeCount, String pointsText, int index, String tags) {
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.address = address;
            this.closed = closed;
            this.distance = distance;
            this.eta = eta;
            this.photo = null;
            this.sortOrder = sortOrder;
            this.visibility = 0;
            this.subscribed = subscribed;
            this.likeCount = likeCount;
            this.pointsText = pointsText;
            this.index = index;
            this.tags = tags;
        }
    }

    // Adapter List
    public final class MerchantListAdapter extends ArrayAdapter<FoodItem> {

        public final Context context;
        public final int layoutRes = R.layout.inc_row_merchant;
        public final FoodItem[] items;

        public MerchantListAdapter(ServiceFood context, FoodItem[] values) {
            super(context, R.layout.inc_row_merchant, values);
            this.context = context;
            this.items = values;
        }

        /**
         * Unlike the RecyclerView adapters, this getView has no catch, so a null tags string
         * throws during layout.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Reusing views
            ServiceFood.MerchantListAdapter.RowHolder rowHolder;
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(layoutRes, parent, false);
                rowHolder = new ServiceFood.MerchantListAdapter.RowHolder();
                rowHolder.container = rowView.findViewById(R.id.RLContainer);
                rowHolder.photo = rowView.findViewById(R.id.IVFotoMerchant);
                rowHolder.statusClosedIcon = rowView.findViewById(R.id.IVStatusClose);
                rowHolder.closeIcon = rowView.findViewById(R.id.IVIconClose);
                rowHolder.nameView = rowView.findViewById(R.id.TVNamaMerchant);
                rowHolder.addressView = rowView.findViewById(R.id.TVAlamat);
                rowHolder.distanceView = rowView.findViewById(R.id.TVJarak);
                rowHolder.subscribeIcon = rowView.findViewById(R.id.IVSubscribe);
                rowHolder.subscribeText = rowView.findViewById(R.id.TVSubscribe);
                rowHolder.pointsView = rowView.findViewById(R.id.TVPoin);
                rowHolder.halalIcon = rowView.findViewById(R.id.IVHalal);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (ServiceFood.MerchantListAdapter.RowHolder) rowView.getTag();
            }

            // Masukkan Hasil Query-nya
            FoodItem item = items[position];

            // Every bound view is set on both branches because rows are recycled; dropping an else
            // branch would carry state from another merchant into this row.
            if (item.visibility == 0) {
                rowHolder.container.setVisibility(View.GONE);
            } else {
                rowHolder.container.setVisibility(View.VISIBLE);
            }

            // Set ke View-nya
            rowHolder.photo.setImageBitmap(item.photo);
            // The placeholder overrides the bitmap set just above whenever the connection is slow.
            if (slowConnection) {
                rowHolder.photo.setImageResource(R.mipmap.bg_loading_small);
            }
            if (item.closed == 0) {
                rowHolder.statusClosedIcon.setVisibility(View.VISIBLE);
                rowHolder.closeIcon.setVisibility(View.VISIBLE);
            } else {
                rowHolder.statusClosedIcon.setVisibility(View.GONE);
                rowHolder.closeIcon.setVisibility(View.GONE);
            }
            rowHolder.nameView.setText(item.merchantName);
            rowHolder.addressView.setText(item.address);
            // Example: eta "10 min" and distance "2 km" show "10 min - 2 km".
            rowHolder.distanceView.setText(String.format("%s - %s", item.eta, item.distance));
            if (item.likeCount > 0) {
                rowHolder.subscribeIcon.setVisibility(View.VISIBLE);
                if (item.subscribed == 0) {
                    rowHolder.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_off);
                } else {
                    rowHolder.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_on);
                }
                rowHolder.subscribeText.setVisibility(View.VISIBLE);
                // Example: likeCount 12 shows "12" followed by a space and the localized suffix.
                rowHolder.subscribeText.setText(item.likeCount + " " + getResources().getString(R.string.OthersPeopleLikeThis));
            } else {
                rowHolder.subscribeIcon.setVisibility(View.GONE);
                rowHolder.subscribeText.setVisibility(View.GONE);
            }
            rowHolder.pointsView.setText(item.pointsText);

            // A plain substring match on the tags string: any tag text containing those characters
            // shows the icon.
            if (item.tags.contains("65000")) {
                // Ada yang Halal
                rowHolder.halalIcon.setVisibility(View.VISIBLE);
            } else {
                rowHolder.halalIcon.setVisibility(View.GONE);
            }

            return rowView;
        }

        /**
         * Holds the row views looked up once at inflation and stored as the row's tag.
         */
        public final class RowHolder {
            public RelativeLayout container;
            public ImageView photo, statusClosedIcon, closeIcon, subscribeIcon, halalIcon;
            public TextView nameView, addressView, distanceView, subscribeText, pointsView;
        }
    }

    // ### Promo Slider

    public static final class PromoPagerAdapter extends FragmentStatePagerAdapter {

        public PromoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a fresh PromoFragment carrying only its position; the fragment looks up its data
         * and bitmap in the static arrays when its view is created.
         */
        @Override
        public Fragment getItem(int position) {
            new PromoFragment();
            Fragment fragment = new PromoFragment();
            try {
                Bundle args = new Bundle();
                args.putInt("position", position); // Our object is just an integer :-P
                fragment.setArguments(args);
            } catch (Exception ignored) {
            }
            return fragment;
        }

        /**
         * Reads the static promoCount, so after it changes notifyDataSetChanged must be called on
         * this adapter before ViewPager sees the new count, or ViewPager throws.
         */
        @Override
        public int getCount() {
            return promoCount;
        }
    }

    public static class PromoFragment extends Fragment {
        /**
         * Used when the arguments carry no position, showing the first promo.
         */
        public static final int defaultPosition = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.inc_slider_promo, container, false);
            // Any failure, such as null arguments, promoBitmaps still null or a position past the
            // arrays, is swallowed and leaves the slide without an image.
            try {
                ImageView IVPromo = rootView.findViewById(R.id.imageView);
                int position = getArguments().getInt("position", defaultPosition);
                // Buat Array Target-nya
                String targetValue = promoData[position][2];
                // Set Image Klik-nya
                IVPromo.setOnClickListener(new SubscribeClickListener(2, this, targetValue));
                // Atur Image-nya
                IVPromo.setImageBitmap(promoBitmaps[position]);
            } catch (Exception ignored) {
            }
            return rootView;
        }
    }

    // ### Tipe Data dan Adapter Custom Category

    public final class CustomCategoryAdapter extends RecyclerView.Adapter {

        /**
         * Reads categories for binding but serverCategories for the count and click target, so
         * both must refer to the same array, as showCategories passes it.
         */
        public final FoodCategory[] categories;
        public final int layoutRes;

        // Buat Adapter-nya
        public CustomCategoryAdapter(FoodCategory[] categories) {
            this.categories = categories;
            layoutRes = R.layout.inc_rv_category_custom;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CustomCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        /**
         * Both views are overwritten on every bind; a null icon, as for server categories, clears
         * the image.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CustomCategoryHolder categoryHolder = (CustomCategoryHolder) holder;
            FoodCategory item = categories[position];
            categoryHolder.photo.setImageBitmap(item.icon);
            categoryHolder.nameView.setText(item.name);
        }

        @Override
        public int getItemCount() {
            return serverCategories.length;
        }

        /**
         * Registers itself as the row's click listener so the click can resolve the current
         * adapter position.
         */
        public final class CustomCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView photo;
            public final TextView nameView;

            public CustomCategoryHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.IVGambarMenu);
                nameView = itemView.findViewById(R.id.TVNamaMenu);
                itemView.setOnClickListener(this);
            }

            /**
             * Resolves the position at click time rather than bind time, so it stays right after
             * the list changes; NO_POSITION means the row is being removed and the click is
             * dropped.
             */
            @Override
            public void onClick(View view) {
                int currentPosition = getAdapterPosition();
                // Cek Posisi
                if (currentPosition == RecyclerView.NO_POSITION) return;
                try {
                    navigatingAway = true;
                } catch (Exception ignored) {
                }
                // Pergi ke Detail
                FoodCategory category = serverCategories[currentPosition];
                Intent intent = new Intent(ServiceFood.this, ChooseMerchant.class);
                intent.putExtra("tipe_layanan", 4);
                // The id must be numeric; parseInt throws NumberFormatException otherwise, and
                // this handler has no catch.
                intent.putExtra("id_category", Integer.parseInt(category.id));
                startActivity(intent);
            }
        }
    }

    // ### Tipe Data dan Adapter List Near

    public final class NearAdapter extends RecyclerView.Adapter {
        /**
         * Uses the same row layout as PoinAdapter; items drives binding while nearItems drives the
         * count and clicks.
         */
        public final FoodItem[] items;
        public final int layoutRes;

        public NearAdapter(FoodItem[] items) {
            this.items = items;
            layoutRes = R.layout.inc_rv_merchant_poin;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NearHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NearHolder itemHolder = (NearHolder) holder;
            // Binding errors, such as a null tags string, are swallowed, so a failed row can keep
            // views from its previous item.
            try {
                FoodItem item = items[position];
                // Set ke View-nya
                itemHolder.photo.setImageBitmap(item.photo);
                if (item.closed == 0) {
                    itemHolder.statusClosedIcon.setVisibility(View.VISIBLE);
                    itemHolder.closeIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.statusClosedIcon.setVisibility(View.GONE);
                    itemHolder.closeIcon.setVisibility(View.GONE);
                }
                itemHolder.pointsView.setText(item.pointsText);
                itemHolder.nameView.setText(item.merchantName);

                if (item.tags.contains("65000")) {
                    // Ada yang Halal
                    itemHolder.halalIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.halalIcon.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return nearItems.length;
        }

        public final class NearHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView photo, statusClosedIcon, closeIcon, halalIcon;
            public final TextView nameView, pointsView;

            public NearHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.IVFotoMerchant);
                closeIcon = itemView.findViewById(R.id.IVIconClose);
                pointsView = itemView.findViewById(R.id.TVPoin);
                nameView = itemView.findViewById(R.id.TVNamaMerchant);
                statusClosedIcon = itemView.findViewById(R.id.IVStatusClose);
                halalIcon = itemView.findViewById(R.id.IVHalal);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int currentPosition = getAdapterPosition();
                // Cek Posisi
                if (currentPosition == RecyclerView.NO_POSITION) return;
                // Sets the window's keyboard mode back to always hidden, as onCreate did, before
                // leaving.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                FoodItem merchantItem = nearItems[currentPosition];
                // Pergi ke Menu Merchant
                Intent intent = new Intent(ServiceFood.this, ChooseMenu.class);
                // merchantId must be numeric; parseInt has no catch here.
                intent.putExtra("id_merchant", Integer.parseInt(merchantItem.merchantId));
                // sumber_activity 2 and tipe_layanan 4 are the same for all three merchant strips.
                intent.putExtra("sumber_activity", 2);
                intent.putExtra("tipe_layanan", 4);
                startActivity(intent);
            }
        }
    }

    // ### Tipe Data dan Adapter List Favorite

    public final class FavoriteAdapter extends RecyclerView.Adapter {

        /**
         * Has its own layout; pointsView here shows likeCount rather than pointsText.
         */
        public final FoodItem[] items;
        public final int layoutRes;

        // Buat Adapter-nya
        public FavoriteAdapter(FoodItem[] items) {
            this.items = items;
            layoutRes = R.layout.inc_rv_merchant_favorite;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FavoriteHolder itemHolder = (FavoriteHolder) holder;
            try {
                FoodItem item = items[position];
                // Set ke View-nya
                itemHolder.photo.setImageBitmap(item.photo);
                if (item.closed == 0) {
                    itemHolder.statusClosedIcon.setVisibility(View.VISIBLE);
                    itemHolder.closeIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.statusClosedIcon.setVisibility(View.GONE);
                    itemHolder.closeIcon.setVisibility(View.GONE);
                }
                // Example: likeCount 5 shows "5"; zero is shown too, unlike in the main list,
                // which hides the like row.
                itemHolder.pointsView.setText(String.valueOf(item.likeCount));
                itemHolder.nameView.setText(item.merchantName);

                if (item.tags.contains("65000")) {
                    // Ada yang Halal
                    itemHolder.halalIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.halalIcon.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return favoriteItems.length;
        }

        public final class FavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView photo, statusClosedIcon, closeIcon, halalIcon;
            public final TextView nameView, pointsView;

            public FavoriteHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.IVFotoMerchant);
                closeIcon = itemView.findViewById(R.id.IVIconClose);
                pointsView = itemView.findViewById(R.id.TVPoin);
                nameView = itemView.findViewById(R.id.TVNamaMerchant);
                statusClosedIcon = itemView.findViewById(R.id.IVStatusClose);
                halalIcon = itemView.findViewById(R.id.IVHalal);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int currentPosition = getAdapterPosition();
                // Cek Posisi
                if (currentPosition == RecyclerView.NO_POSITION) return;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                FoodItem merchantItem = favoriteItems[currentPosition];
                // Pergi ke Menu Merchant
                Intent intent = new Intent(ServiceFood.this, ChooseMenu.class);
                intent.putExtra("id_merchant", Integer.parseInt(merchantItem.merchantId));
                intent.putExtra("sumber_activity", 2);
                intent.putExtra("tipe_layanan", 4);
                startActivity(intent);
            }
        }
    }

    // ### Tipe Data dan Adapter List Poin

    public final class PoinAdapter extends RecyclerView.Adapter {

        /**
         * Binds the same way as NearAdapter, with pointsText in pointsView; poinItems supplies the
         * count and click targets.
         */
        public final FoodItem[] items;
        public final int layoutRes;

        // Buat Adapter-nya
        public PoinAdapter(FoodItem[] items) {
            this.items = items;
            layoutRes = R.layout.inc_rv_merchant_poin;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PoinHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PoinHolder itemHolder = (PoinHolder) holder;
            try {
                FoodItem item = items[position];
                // Set ke View-nya
                itemHolder.photo.setImageBitmap(item.photo);
                if (item.closed == 0) {
                    itemHolder.statusClosedIcon.setVisibility(View.VISIBLE);
                    itemHolder.closeIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.statusClosedIcon.setVisibility(View.GONE);
                    itemHolder.closeIcon.setVisibility(View.GONE);
                }
                itemHolder.pointsView.setText(item.pointsText);
                itemHolder.nameView.setText(item.merchantName);

                if (item.tags.contains("65000")) {
                    // Ada yang Halal
                    itemHolder.halalIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.halalIcon.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return poinItems.length;
        }

        public final class PoinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView photo, statusClosedIcon, closeIcon, halalIcon;
            public final TextView nameView, pointsView;

            public PoinHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.IVFotoMerchant);
                closeIcon = itemView.findViewById(R.id.IVIconClose);
                pointsView = itemView.findViewById(R.id.TVPoin);
                nameView = itemView.findViewById(R.id.TVNamaMerchant);
                statusClosedIcon = itemView.findViewById(R.id.IVStatusClose);
                halalIcon = itemView.findViewById(R.id.IVHalal);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int currentPosition = getAdapterPosition();
                // Cek Posisi
                if (currentPosition == RecyclerView.NO_POSITION) return;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                FoodItem merchantItem = poinItems[currentPosition];
                // Pergi ke Menu Merchant
                Intent intent = new Intent(ServiceFood.this, ChooseMenu.class);
                intent.putExtra("id_merchant", Integer.parseInt(merchantItem.merchantId));
                intent.putExtra("sumber_activity", 2);
                intent.putExtra("tipe_layanan", 4);
                startActivity(intent);
            }
        }
    }
}
