/*
 * Activity that lists drivers to choose from, in one of two modes given by the "mode" extra: mode
 * 1 lists drivers around the pickup point, and mode 2 lists drivers taken from the database's
 * recent records. Both modes start a DriverFetchTask with code 0. loadNearbyDrivers then keeps
 * only drivers with a distance, sorts them, binds them to DriverAdapter and starts a
 * DriverFetchTask with code 1. Every way out except a chosen driver goes through finishWithCancel,
 * which returns RESULT_CANCELED. Any other mode value shows the header and list but loads nothing.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.ChooseDriverClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DriverFetchTask;
import app.handlers.ItemClickListener;
import app.handlers.ItemComparator;
import app.handlers.BitmapUtil;
import app.handlers.ViewClickRouter;

@SuppressLint("SetTextI18n")
public class ChooseDriver extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;
    public final BitmapUtil imageLoader = new BitmapUtil(this);
    /**
     * Opened and closed around each read rather than held open.
     */
    public final DatabaseHelper database = new DatabaseHelper(this);

    /**
     * 1 for nearby drivers and 2 for recent drivers; it also sets the title and hides the
     * subscribe buttons in mode 2.
     */
    public int mode;
    public int radius;
    public int driverType;
    public int detailType;

    public double fromLatitude;
    public double fromLongitude;

    public String userId;
    public String userToken;
    public String languageId;
    /**
     * In mode 2, the driver ids joined with ":" for the fetch task; it stays empty in mode 1.
     */
    public String driverListText;

    public RelativeLayout dialogLoading;
    public ListView driverList;

    /**
     * Null until filled. loadNearbyDrivers then replaces it with only the entries that have a
     * distance, or with null when none do.
     */
    public DriverInfo[] drivers = null;
    public DriverAdapter driverAdapter = null;

    /**
     * Set to true only by finishWithCancel.
     */
    public Boolean cancelled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.choose_driver_layout);

        try {
            database.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();
        fromLatitude = intent.getDoubleExtra("from_latitude", 0);
        fromLongitude = intent.getDoubleExtra("from_longitude", 0);
        mode = intent.getIntExtra("mode", 0);
        radius = intent.getIntExtra("radius", 0);
        driverType = intent.getIntExtra("tipe_driver", 1);
        // Missing extras fall back to 0, except the two driver types, which default to 1.
        detailType = intent.getIntExtra("tipe_detail", 1);

        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();

        userId = settings[0];
        userToken = settings[1];

        // Fall back to the stored position, kept in microdegrees.
        if (fromLatitude == 0 || fromLongitude == 0) {
            fromLatitude = Double.parseDouble(settings[3]) / 1e6;
            fromLongitude = Double.parseDouble(settings[4]) / 1e6;
        }

        database.openDatabase();
        languageId = String.valueOf(database.getCounterValue());
        database.close();

        // Any language id other than "2" selects Indonesian.
        String localeCode = languageId.equals("2") ? "en" : "in";

        try {
            if (!localeCode.equalsIgnoreCase("")) {
                Locale locale = new Locale(localeCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(
                        config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }

        driverListText = "";

        RelativeLayout header = findViewById(R.id.inc_header);

        TextView titleText = header.findViewById(R.id.TVJudul);
        titleText.setSelected(true);
        // Title is option 1 of the string array by default and option 2 in mode 2.
        String[] driverOptions = getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
        titleText.setText(driverOptions[1]);
        if (mode == 2) {
            titleText.setText(driverOptions[2]);
        }

        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ChooseDriverClickListener(this, 0));

        ImageButton refreshButton = header.findViewById(R.id.BTRefresh);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new ViewClickRouter(this, 0));

        driverList = findViewById(R.id.LIDriver);

        dialogLoading = findViewById(R.id.DialogLoading);
        dialogLoading.setOnClickListener(new ChooseDriverClickListener(this, 1));

        if (mode == 1) {
            driverListText = "";
            driverList.setVisibility(View.VISIBLE);
            dialogLoading.setVisibility(View.VISIBLE);
            new Thread(new DriverFetchTask(this, 0)).start();
        } else if (mode == 2) {
            loadSubscribedDrivers();
        }
    }

    /**
     * Sets cancelled, returns RESULT_CANCELED with an empty intent, and closes the screen.
     */
    public final void finishWithCancel() {
        try {
            cancelled = true;
        } catch (Exception ignored) {
        }
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Builds driverListText from the recent record ids, each followed by ":". For example, ids "7"
     * and "9" give "7:9:". A null result shows a toast and cancels the screen. An empty, non-null
     * array still starts the fetch with an empty list.
     */
    public final void loadSubscribedDrivers() {
        try {
            driverListText = "";
            database.openDatabase();
            String[] recentDriverIds = database.getRecentRecords();
            database.close();

            if (recentDriverIds != null) {
                for (String driverId : recentDriverIds) {
                    driverListText = String.format("%s%s:", driverListText, driverId);
                }
                driverList.setVisibility(View.VISIBLE);
                dialogLoading.setVisibility(View.VISIBLE);
                new Thread(new DriverFetchTask(this, 0)).start();
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.OthersNoDriverSubscribed),
                        Toast.LENGTH_LONG).show();
                finishWithCancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Row adapter that inflates inc_row_driver, reuses rows through the ViewHolder stored in each
     * row's tag, and fills them from the drivers array by position.
     */
    public final class DriverAdapter extends ArrayAdapter<DriverInfo> {

        public final ChooseDriver owner = ChooseDriver.this;
        public final Context context;
        public final int layoutId = R.layout.inc_row_driver;
        public final DriverInfo[] drivers;

        public DriverAdapter(Context context, DriverInfo[] drivers) {
            // ArrayAdapter wraps the array with Arrays.asList, which is backed by the same array,
            // so sort() reorders this.drivers too and getView's index matches the sorted order.
            super(context, R.layout.inc_row_driver, drivers);
            this.context = context;
            this.drivers = drivers;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder();
                holder.photoView = convertView.findViewById(R.id.IVFotoDriver);
                holder.nameView = convertView.findViewById(R.id.TVNamaDriver);
                holder.vehicleView = convertView.findViewById(R.id.TVKendaraan);
                holder.scoreView = convertView.findViewById(R.id.TVScore);
                holder.distanceView = convertView.findViewById(R.id.TVJarak);
                holder.subscribeView = convertView.findViewById(R.id.IVSubscribe);
                // The holder is also stored as the subscribe button's tag, so a click on that
                // button can reach the row's views.
                holder.subscribeView.setOnClickListener(new ViewClickRouter(this, 1));
                holder.subscribeView.setTag(holder);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DriverInfo driver = drivers[position];
            // photo is null until it is assigned, and a row then shows no picture.
            holder.photoView.setImageBitmap(driver.photo);
            holder.nameView.setText(driver.driverName);
            holder.vehicleView.setText(driver.vehicle);
            holder.scoreView.setText(driver.score);
            holder.distanceView.setText(driver.distance);

            // A subscribed value of 0 shows the off icon; any other value shows the on icon.
            if (driver.subscribed == 0) {
                holder.subscribeView.setImageResource(R.mipmap.bt_subscribe_off);
            } else {
                holder.subscribeView.setImageResource(R.mipmap.bt_subscribe_on);
            }

            if (mode == 2) {
                holder.subscribeView.setVisibility(View.GONE);
            }

            return convertView;
        }

        public final class ViewHolder {
            public ImageView photoView;
            public TextView nameView;
            public TextView vehicleView;
            public TextView scoreView;
            public TextView distanceView;
            public ImageView subscribeView;
        }
    }

    /**
     * Two passes: the first counts drivers whose distance is non-empty, and the second copies them
     * in order into an array of exactly that size. For example, three drivers with distances "x",
     * "" and "y" leave two. If none remain, the list is emptied, a toast is shown and the screen
     * cancels. Otherwise the rows are sorted with ItemComparator(0) and bound before the second
     * fetch task starts.
     */
    public final void loadNearbyDrivers() {
        try {
            if (drivers != null) {
                int nearbyCount = 0;
                for (DriverInfo driver : drivers) {
                    if (!driver.distance.equals("")) {
                        nearbyCount++;
                    }
                }

                if (nearbyCount > 0) {
                    DriverInfo[] temp = new DriverInfo[nearbyCount];
                    int index = 0;
                    for (DriverInfo driver : drivers) {
                        if (!driver.distance.equals("")) {
                            temp[index++] = driver;
                        }
                    }
                    // temp already holds exactly nearbyCount entries, so this copy just moves them
                    // into a fresh array.
                    drivers = new DriverInfo[nearbyCount];
                    System.arraycopy(temp, 0, drivers, 0, index);
                } else {
                    drivers = null;
                }
            }

            if (drivers != null) {
                driverAdapter = new DriverAdapter(this, drivers);
                driverAdapter.sort(new ItemComparator(0));
                driverList.setAdapter(driverAdapter);
                driverList.setOnItemClickListener(new ItemClickListener(this, 0));
                new Thread(new DriverFetchTask(this, 1)).start();
            } else {
                driverList.setAdapter(null);
                Toast.makeText(this,
                        getResources().getString(R.string.OthersNoNearDriver),
                        Toast.LENGTH_LONG).show();
                finishWithCancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Back leaves with RESULT_CANCELED, unlike a plain finish.
     */
    @Override
    public final void onBackPressed() {
        finishWithCancel();
    }

    /**
     * One driver row. photo and subscribed stay mutable so they can change after the row is built,
     * and the constructor starts photo at null.
     */
    public static final class DriverInfo {
        public final String driverId;
        public final String driverName;
        public final String vehicle;
        public final String score;
        public final String distance;
        public final String photoUrl;
        public Bitmap photo;
        public int subscribed;

        public DriverInfo(String driverId, String driverName, String vehicle,
                          String score, String distance, String photoUrl, int subscribed) {
            this.driverId = driverId;
            this.driverName = driverName;
            this.vehicle = vehicle;
            this.score = score;
            this.distance = distance;
            this.photoUrl = photoUrl;
            this.photo = null;
            this.subscribed = subscribed;
        }
    }
}
