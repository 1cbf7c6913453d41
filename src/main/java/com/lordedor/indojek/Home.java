/*
 * Runs the app's home screen. On creation it reads the user's settings, slow-connection flag and
 * language from the local database, applies the locale, builds a fixed six-entry service menu and
 * starts background tasks (HomeTask, HomeSliderTask) that share this activity's public fields. A
 * promo slider is fed through static fields (promoData, promoCount, promoBitmaps), because the
 * static nested fragment and pager adapter have no reference to the activity instance. Location
 * comes from cached provider fixes plus one-shot listeners, and each nonzero fix is written back
 * to the database as integer micro-degrees.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.Objects;

import app.handlers.ActivityCallbackListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogChoiceListener;
import app.handlers.DialogCancelListener2;
import app.handlers.DialogDismissListener;
import app.handlers.HomeClickListener;
import app.handlers.HomeNavListener;
import app.handlers.HomeSliderTask;
import app.handlers.HomeTask;
import app.handlers.ItemClickListener2;
import app.handlers.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class Home extends AppCompatActivity {
    /**
     * Static, so it keeps its value across instances of this activity; onBackPressed compares
     * against it to detect a second press inside the exit window.
     */
    public static long lastBackPressTime;
    public final BitmapUtil uiHelper = new BitmapUtil(this);
    /**
     * Every use in this class wraps reads and writes in openDatabase()/close() pairs, so no
     * connection stays open between steps.
     */
    public final DatabaseHelper localDatabase = new DatabaseHelper(this);
    public int firstStart, promoIndex, menuColumnWidth, menuSelectedIndex;
    /**
     * Boxed Boolean filled from the database in onCreate; unboxing it in loadPromos or the
     * loading-image check before onCreate assigns it would throw.
     */
    public Boolean slowConnection;
    public String userId, userToken, userCode, userLanguageCode;
    public double latitude, longitude;
    // ui
    public ImageView promoLoadingImage;
    /**
     * Image shown by showPromoDialog; it stays null until assigned outside this class, and the
     * dialog then shows an empty ImageView.
     */
    public Bitmap promoBitmap = null;
    public RelativeLayout activeTransactionLayout;
    public TextView activeTransactionText, walletText, poinText;
    /**
     * Built in onCreate with six entries, in the same order the grid adapter shows them, so a
     * click position indexes this array directly.
     */
    public MenuItem[] menuItems;
    // promo slider
    public ViewPager promoPager;
    public PromoPagerAdapter promoAdapter = null;
    public Handler handler = null;
    // GPS+network location
    public LocationManager locationManager = null;
    public LocationListener networkListener = null;
    public LocationListener gpsListener = null;
    public Boolean exitFlag = false;
    // promo
    public static String[][] promoData;
    public static int promoCount;
    /**
     * Indexed by pager position in SlidePromoFragment, so it must hold an entry for each position
     * below promoCount before the pager asks for pages.
     */
    public static Bitmap[] promoBitmaps;

    // handle back button
    @Override
    public final void onBackPressed() {
        // Exit only when the previous press was less than 2000 ms ago; with a press at 10000 and
        // another at 11500, 12000 > 11500 and the activity finishes.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            try {
                exitFlag = true;
            } catch (Exception e) {
                // Ignore Exception
            }
            finish();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.DialogCloseApp), Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, including the one that finishes, so a press 1.9 s after a toast
        // exits but a press after 2.5 s just shows the toast again.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before anything else so that failures during the rest of setup reach the
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // agar tidak dimatikan
        try {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            // Ignore Exception
        }
        // lokal database - load, create & open
        try {
            // Must run before the first openDatabase call below; a failure is swallowed and the
            // later reads still proceed.
            localDatabase.copyDatabaseIfMissing();
        } catch (Exception e) {
            // Ignore Exception
        }
        // Defaults to 0 when the launching intent has no extra, which skips the first-start-only
        // work: Play services check, token request, network listener and the second HomeTask.
        firstStart = getIntent().getIntExtra("first_start", 0);
        // slow connection flag
        localDatabase.openDatabase();
        slowConnection = localDatabase.isEnabled();
        localDatabase.close();
        localDatabase.openDatabase();
        // nama didapat dari db
        String[] settingsData = localDatabase.getSettings();
        localDatabase.close();
        // Settings are positional: index 0 is the user id, 1 the token, and 3 and 4 the stored
        // latitude and longitude.
        userId = settingsData[0];
        userToken = settingsData[1];
        // coordinates are stored as integer micro-degrees
        if (settingsData[3].equals("0") || settingsData[4].equals("0")) {
            latitude = 0.0;
            longitude = 0.0;
        } else {
            // Stored text such as "-6200000" becomes -6.2 degrees; a "0" in either column leaves
            // both coordinates at 0.0, which later code treats as no known position.
            latitude = Double.parseDouble(settingsData[3]) / 1E6;
            longitude = Double.parseDouble(settingsData[4]) / 1E6;
        }
        localDatabase.openDatabase();
        // The stored counter value selects the UI language; only "2" maps to English, and any
        // other value, including a missing setting, falls back to "in".
        userLanguageCode = String.valueOf(localDatabase.getCounterValue());
        localDatabase.close();
        String userLanguage;
        if (userLanguageCode.equals("2")) {
            userLanguage = "en";
        } else {
            userLanguage = "in";
        }
        try {
            if (!userLanguage.equalsIgnoreCase("")) {
                // Setting both the JVM default and the base context configuration before
                // setContentView makes the layout and every later getString use the chosen
                // language.
                Locale locale = new Locale(userLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            // Ignore Exception
        }
        setContentView(R.layout.home_layout);
        // menu
        menuColumnWidth = 0;
        menuSelectedIndex = 0;
        // Icons are decoded and titles read after the locale change, so the titles come out in the
        // selected language.
        menuItems = new MenuItem[6];
        menuItems[0] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_a), getResources().getString(R.string.Layanan1));
        menuItems[1] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_b), getResources().getString(R.string.Layanan2));
        menuItems[2] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_c), getResources().getString(R.string.Layanan3));
        menuItems[3] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_d), getResources().getString(R.string.Layanan4));
        menuItems[4] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_e), getResources().getString(R.string.Layanan5));
        menuItems[5] = new MenuItem(BitmapFactory.decodeResource(getResources(), R.mipmap.tipe_f), getResources().getString(R.string.Layanan6));
        // promo reset
        promoData = null;
        promoCount = 0;
        promoAdapter = null;
        // Slider task mode 0 runs only on a first start; loadPromos later starts mode 2 from
        // cached data.
        if (firstStart == 1) {
            Thread sliderThread = new Thread(new HomeSliderTask(this, 0));
            sliderThread.start();
            // service google play / fcm
            boolean googlePlay = true;
            try {
                // A result of 0 means success; for any other code a resolvable error shows the
                // Play services dialog and an unresolvable one shows a toast, and either way the
                // token request below is skipped.
                int googlePlayAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                // 0: Google Play services available
                if (googlePlayAvailability != 0) {
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayAvailability)) {
                        Dialog googlePlayErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayAvailability, 9001, null);
                        Objects.requireNonNull(googlePlayErrorDialog).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.ErrNoPlayService), Toast.LENGTH_LONG).show();
                    }
                    googlePlay = false;
                }
            } catch (Exception e) {
                // Ignore Exception
            }
            // If the availability check itself throws, googlePlay stays true and the token request
            // is still attempted.
            if (googlePlay) {
                try {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ActivityCallbackListener(this, 2));
                } catch (Exception e) {
                    // Ignore Exception
                }
            }
        }
        // request location
        requestLocation();
        // init touch b - menu
        RelativeLayout inc_main = findViewById(R.id.inc_menu);
        // Three bottom buttons share two listener classes; the integer passed to each listener
        // distinguishes which action it performs.
        ImageButton tbutton = inc_main.findViewById(R.id.BTouchB);
        tbutton.setOnClickListener(new HomeClickListener(this, 0));
        tbutton = inc_main.findViewById(R.id.BTouchC);
        tbutton.setOnClickListener(new HomeNavListener(this, 0));
        tbutton = inc_main.findViewById(R.id.BTouchD);
        tbutton.setOnClickListener(new HomeClickListener(this, 1));
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            TextView mi = inc_main.findViewById(R.id.TVB);
            // Each of the two label views gets a quarter of the screen width, e.g. 270 px on a
            // 1080 px wide display.
            mi.getLayoutParams().width = (displayWidth / 4);
            mi.requestLayout();
            mi = inc_main.findViewById(R.id.TVC);
            mi.getLayoutParams().width = (displayWidth / 4);
            mi.requestLayout();
        } catch (Exception e) {
            // Ignore Exception
        }
        // resource ui
        promoLoadingImage = findViewById(R.id.IVLoadingPromo);
        // On a slow connection the loading placeholder is replaced, and loadPromos also skips
        // starting the slider download.
        if (slowConnection) {
            promoLoadingImage.setImageResource(R.mipmap.bg_slow_connection);
        }
        activeTransactionLayout = findViewById(R.id.RLActiveTransaction);
        activeTransactionText = findViewById(R.id.TVActiveTransaction);
        activeTransactionLayout.setVisibility(View.GONE);
        // The grid is marked expanded and given the six menu items; clicks go to
        // ItemClickListener2 mode 4 with the clicked position.
        HelperGridView gridmenu = findViewById(R.id.GRMenu);
        gridmenu.setClickable(true);
        gridmenu.expanded = true;
        MenuAdapter madapter = new MenuAdapter(this, menuItems);
        gridmenu.setAdapter(madapter);
        gridmenu.setOnItemClickListener(new ItemClickListener2(this, 4));
        // resource ui - wallet - init text
        walletText = findViewById(R.id.TVWallet);
        walletText.setOnClickListener(new HomeClickListener(this, 2));
        poinText = findViewById(R.id.TVPoin);
        poinText.setOnClickListener(new HomeNavListener(this, 1));
        // thread "home"
        Thread homeTaskThread = new Thread(new HomeTask(this, 0));
        homeTaskThread.start();
        // dls promo dari data yg sudah di cache
        loadPromos();
        // second home task, first start only
        if (firstStart == 1) {
            // A second HomeTask in mode 1, started only on first start and after loadPromos has
            // read the cached promos.
            Thread updateTaskThread = new Thread(new HomeTask(this, 1));
            updateTaskThread.start();
        }
    }

    /**
     * Builds a single-button dialog whose OK button is handled by DialogChoiceListener mode 2; a
     * transparent window background leaves only the themed dialog body visible. Any failure while
     * building or showing it is swallowed.
     */
    public final void showUpdateDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(getResources().getString(R.string.DialogAppNeedUpdate)).setPositiveButton("OK", new DialogChoiceListener(this, 2));
            Dialog dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        } catch (Exception e) {
            // Ignore Exception
        }
    }

    /**
     * Shows promoBitmap in a borderless, untitled dialog; tapping the image goes to
     * DialogDismissListener and the back button to DialogCancelListener2, each given the dialog
     * and mode 1.
     */
    public final void showPromoDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_promo);
            ImageButton dialogButton;
            ImageView dialogPromo = dialog.findViewById(R.id.IVPromo);
            dialogPromo.setImageBitmap(promoBitmap);
            dialogPromo.setOnClickListener(new DialogDismissListener(dialog, 1));
            dialogButton = dialog.findViewById(R.id.BTBack);
            dialogButton.setOnClickListener(new DialogCancelListener2(dialog,1));
            dialog.show();
        } catch (Exception e) {
            // Ignore Exception
        }
    }

    //// location [start]
    public final void requestLocation() {
        // Without fine-location permission it only requests it with code 1;
        // onRequestPermissionsResult calls this method again once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            try {
                // Reused across calls, so the listeners registered below and the removal in
                // onDestroy use the same manager.
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                try {
                    Location location;
                    // Cached fixes are read from network, then GPS, then passive; each non-null
                    // fix overwrites the previous one, so the last provider in that order with a
                    // fix wins.
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                } catch (Exception e) {
                    // Ignore Exception
                }
                try {
                    Location location;
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                } catch (Exception e) {
                    // Ignore Exception
                }
                try {
                    Location location;
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                } catch (Exception e) {
                    // Ignore Exception
                }
                // A zero in either coordinate means no fix, so the stored value is kept; otherwise
                // the cast truncates toward zero, e.g. 106.8456789 is stored as 106845678.
                if (latitude != 0.0 && longitude != 0.0) {
                    localDatabase.openDatabase();
                    localDatabase.updateExtras(String.valueOf((int) (latitude * 1E6)), String.valueOf((int) (longitude * 1E6)));
                    localDatabase.close();
                }
                // cek jika aktif, minta update dari provider
                try {
                    // The network listener is registered only on first start, while the GPS
                    // listener below is registered whenever that provider is enabled.
                    if (locationManager != null && firstStart == 1 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        networkListener = new LocationListener() {
                            public void onLocationChanged(Location location) {
                                try {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    if (latitude != 0.0 && longitude != 0.0) {
                                        localDatabase.openDatabase();
                                        localDatabase.updateExtras(String.valueOf((int) (latitude * 1E6)), String.valueOf((int) (longitude * 1E6)));
                                        localDatabase.close();
                                    }
                                    if (networkListener != null) {
                                        // Removing itself after the first callback makes this a
                                        // one-shot listener: one fix is taken and stored, then
                                        // updates stop.
                                        locationManager.removeUpdates(networkListener);
                                    }
                                } catch (Exception e) {
                                    // Ignore Exception
                                }
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onProviderDisabled(String provider) {
                            }
                        };
                        // Minimum time 0 and distance 0 ask for the earliest possible update; the
                        // listener then unregisters itself.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                    }
                } catch (Exception e) {
                    // Ignore Exception
                }
                // cek jika aktif, minta update dari provider
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Same one-shot pattern as the network listener; it also overwrites latitude
                    // and longitude and the stored values whenever it fires.
                    gpsListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            try {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                if (latitude != 0.0 && longitude != 0.0) {
                                    localDatabase.openDatabase();
                                    localDatabase.updateExtras(String.valueOf((int) (latitude * 1E6)), String.valueOf((int) (longitude * 1E6)));
                                    localDatabase.close();
                                }
                                if (gpsListener != null) {
                                    locationManager.removeUpdates(gpsListener);
                                }
                            } catch (Exception e) {
                                // Ignore Exception
                            }
                        }

                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        public void onProviderEnabled(String provider) {
                        }

                        public void onProviderDisabled(String provider) {
                        }
                    };
                    // Unlike the network block, this registration has no inner try, so an
                    // exception here is caught by the outer handler of the method.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                }
            } catch (Exception e) {
                // Ignore Exception
            }
        }
    }

    //// location [end]

    public final void loadPromos() {
        try {
            localDatabase.openDatabase();
            // The value "0" marks an absent cache entry; anything else is parsed as a JSON object
            // that may contain a data_form_promo array.
            String cacheResult = localDatabase.getValue("1000");
            localDatabase.close();
            if (!cacheResult.equals("0")) {
                JSONObject jsonServerReply = new JSONObject(cacheResult);
                if (jsonServerReply.has("data_form_promo")) {
                    JSONArray data_form_promo = jsonServerReply.getJSONArray("data_form_promo");
                    if (data_form_promo.length() != 0) {
                        // promoCount is set before the rows are filled, and an empty array leaves
                        // both static fields as reset in onCreate.
                        promoData = new String[data_form_promo.length()][3];
                        promoCount = data_form_promo.length();
                        for (int u = 0; u < data_form_promo.length(); u++) {
                            promoData[u][0] = data_form_promo.getJSONObject(u).getString("id_slide_promo");
                            promoData[u][1] = data_form_promo.getJSONObject(u).getString("versi");
                            promoData[u][2] = data_form_promo.getJSONObject(u).getString("target");
                        }
                        // Slider mode 2 starts only when promos were found and the connection is
                        // not flagged slow.
                        if (!slowConnection) {
                            Thread sliderThread = new Thread(new HomeSliderTask(this, 2));
                            sliderThread.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore Exception
        }
    }

    @Override
    public final void onDestroy() {
        // Both listeners are removed here as well, since a one-shot listener that never received a
        // fix would otherwise stay registered after the activity is gone.
        try {
            if (locationManager != null) {
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                }
            }
        } catch (Exception e) {
            // Ignore Exception
        }
        try {
            // Passing null removes every pending callback and message from the handler, if one was
            // assigned.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            // Ignore Exception
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in requestLocation; only a grant retries it, and a
        // denial leaves the coordinates as read from the database.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    /**
     * Shows one promo image; it reads the static promoBitmaps by the position the adapter puts
     * into its arguments, so it needs no activity reference.
     */
    public static class SlidePromoFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.inc_slider_promo_home, container, false);
            ImageView image_promo = (ImageView) rootView.findViewById(R.id.imageView);
            // getArguments() is non-null here only because the pager adapter always sets a bundle
            // holding "position".
            image_promo.setImageBitmap(promoBitmaps[getArguments().getInt("position")]);
            return rootView;
        }
    }

    /**
     * Builds one SlidePromoFragment per page, passing the page index through a Bundle so the
     * fragment can still find its image after being recreated from saved state.
     */
    public static final class PromoPagerAdapter extends FragmentStatePagerAdapter {

        public PromoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public final Fragment getItem(int position) {
            new SlidePromoFragment();
            Fragment fragment = new SlidePromoFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public final int getCount() {
            // Reads the static count, so the page count follows whatever loadPromos last stored;
            // the pager needs notifyDataSetChanged to pick up a change.
            return promoCount;
        }

    }

    /**
     * Immutable pair of icon and title for one service in the home grid.
     */
    public static final class MenuItem {
        public final Bitmap bitmap;
        public final String title;

        public MenuItem(Bitmap bitmap, String title) {
            this.bitmap = bitmap;
            this.title = title;
        }
    }

    /**
     * Binds MenuItem entries to the grid cell layout, reusing recycled cells through a view holder
     * stored as the view's tag.
     */
    public static final class MenuAdapter extends ArrayAdapter<MenuItem> {
        public final Context context;
        public final MenuItem[] values;
        public final int layoutResourceId;

        public MenuAdapter(Context context, MenuItem[] values) {
            super(context, R.layout.inc_grid_menu, values);
            layoutResourceId = R.layout.inc_grid_menu;
            this.context = context;
            this.values = values;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            MenuViewHolder holder;
            if (rowView == null) {
                // The context is cast to Activity to get its inflater, so this adapter must be
                // built with an Activity, as onCreate does.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(layoutResourceId, parent, false);
                holder = new MenuViewHolder();
                holder.drawableView = rowView.findViewById(R.id.IVGambarMenu);
                holder.titleView = rowView.findViewById(R.id.TVNamaMenu);
                rowView.setTag(holder);
            } else {
                // A recycled view already carries its holder, so the child views are looked up
                // only once per cell.
                holder = (MenuViewHolder) rowView.getTag();
            }

            MenuItem rowItem = values[position];
            holder.drawableView.setImageBitmap(rowItem.bitmap);
            holder.titleView.setText(rowItem.title);

            return rowView;
        }

        /**
         * Caches a cell's image and title views so rebinding a recycled cell needs no further
         * findViewById calls.
         */
        public static final class MenuViewHolder {
            public ImageView drawableView;
            public TextView titleView;
        }

    }
}
