/*
 * Lists the drivers the user has subscribed to, as stored in the local database, and lets rows be
 * removed. onCreate inflates the layout, loads the user id, token and language, sets up the header
 * and loading overlay, then calls loadSubscribedDrivers. That method joins the stored driver ids
 * into subscribedIds and starts DriverListTask with code 0; loadNearDrivers binds the drivers
 * array to a DriverAdapter, deletes entries named "0" from both the database and the list, and
 * starts DriverListTask with code 1. removeDriver rebuilds the array without one row and leaves
 * for Account when the last row goes, as do back presses and the empty case.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DriverClickListener;
import app.handlers.DriverListTask;
import app.handlers.BitmapUtil;
import app.handlers.ViewClickRouter;

@SuppressLint("SetTextI18n")
public class DriverSubscribe extends AppCompatActivity {
    public final BitmapUtil prefs = new BitmapUtil(this);
    public final DatabaseHelper db = new DatabaseHelper(this);
    public String userId;
    public String userToken;
    public ListView driverList;
    /**
     * Stays null until the array is assigned; loadNearDrivers checks for null, and removeDriver
     * replaces the array with a smaller one.
     */
    public DriverItem[] drivers = null;
    public String languageId;
    /**
     * Each id is followed by ':', so the stored ids {"7", "12"} give "7:12:".
     */
    public String subscribedIds;
    /**
     * Set to true in finishToAccount before the Account screen is started.
     */
    public Boolean returnToAccount = false;
    public DriverAdapter driverAdapter = null;
    public RelativeLayout loadingDialog;
    public static final int zero = 0;

    //
    @Override
    public final void onCreate(Bundle savedInstanceState)    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // The layout is inflated before the locale update below, so its own strings keep the
        // earlier configuration, while the title set afterwards through getString uses the new
        // one.
        setContentView(R.layout.driver_subscribe_layout);
        // copy DB
        try { db.copyDatabaseIfMissing(); } catch (Exception ignored) {}
        // get settings
        db.openDatabase();
        String[] settingsDB = db.getSettings();
        db.close();

        userId = settingsDB[0];
        userToken = settingsDB[1];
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
                // "2" selects English; every other counter value selects "in".
                this.getBaseContext().getResources().updateConfiguration(config,this.getBaseContext().getResources().getDisplayMetrics());
            }
        }

        catch(Exception ignored) {}
        //
        subscribedIds = "";
        // HEADER
        final RelativeLayout rlHeader = findViewById(R.id.inc_header);
        //
        final TextView tvJudul = rlHeader.findViewById(R.id.TVJudul);
        tvJudul.setSelected(true);
        tvJudul.setText(getResources().getString(R.string.DriverSubscribeHeaderJudul));

        // back button
        final ImageButton btBack = rlHeader.findViewById(R.id.BTBack);
        btBack.setVisibility(View.VISIBLE);
        btBack.setOnClickListener(new DriverClickListener(this,0));

        // refresh
        final ImageButton btRefresh = rlHeader.findViewById(R.id.BTRefresh);
        btRefresh.setVisibility(View.VISIBLE);
        btRefresh.setOnClickListener(new ViewClickRouter(this,4));

        // Driver List
        driverList = findViewById(R.id.LIDriver);
        // LOADER
        loadingDialog = findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new DriverClickListener(this,1));
        //
        loadSubscribedDrivers();
    }

    // finish activity on back button
    @Override
    public final void onBackPressed() {
        // Back never just closes this screen; it always starts Account first.
        this.finishToAccount();
    }

    // finish activity
    public final void finishToAccount() {
        // catch error
        try {
            returnToAccount = true;
        } catch (Exception ignored) {
        }
        // end process
        final Intent accountPage = new Intent().setClass(this, Account.class);
        startActivity(accountPage);
        finish();
    }

    // load subscribed driver
    public final void loadSubscribedDrivers() {
        // catch error
        try {
            subscribedIds = "";
            // Subscribed drivers
            db.openDatabase();
            // Only null counts as no subscriptions; an empty array leaves subscribedIds as "" and
            // still starts the task.
            String[] drivers = db.getRecentRecords();
            db.close();
            //
            if (drivers != null) {
                // join the driver ids, each followed by ':'
                for (String element : drivers)
                    subscribedIds = String.format("%s%s:", subscribedIds, element);
                //
                driverList.setVisibility(View.VISIBLE);
                loadingDialog.setVisibility(View.VISIBLE);
                // Load drivers in the background
                Thread merchantThread = new Thread(new DriverListTask(this,zero));
                merchantThread.start();
            }
            // empty
            else {
                // Alert
                Toast.makeText(this, getResources().getString(R.string.OthersNoDriverSubscribed), Toast.LENGTH_LONG).show();
                // bypass
                finishToAccount();
            }
        } catch (Exception ignored) {
        }
    }

    public final void loadNearDrivers() {
        // catch error
        try {
            //
            if (drivers != null) {
                // Load Adapter
                driverAdapter = new DriverAdapter(this, drivers);
                //
                driverList.setAdapter(driverAdapter);
                driverList.setClickable(true);
                //
                // Walks backwards, so removing a row does not skip the one after it.
                for (int j = drivers.length - 1; j >= 0; j--) {
                    // remove entries marked "0"
                    if (drivers[j].name.equals("0")) {
                        // open db
                        db.openDatabase();
                        // Entries with name "0" are removed from the local database as well as
                        // from the list.
                        db.removeRecord(drivers[j].driverId);
                        db.close();
                        // remove from listview
                        removeDriver(j);
                    }
                }
                // run again
                Thread driverThread = new Thread(new DriverListTask(this,1));
                driverThread.start();
            }
            else
            {
                // remove adapter
                driverList.setAdapter(null);
                // Alert
                Toast.makeText(this, getResources().getString(R.string.OthersNoNearDriver), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
        }
    }

    // remove row index
    public final void removeDriver(int index)
    {
        // catch error
        try
        {
            // check size
            if (drivers.length > 1)
            {
                // create temp array
                DriverItem[] temDrivers = new DriverItem[drivers.length - 1];
                int j = 0;

                for (int i = 0; i < drivers.length; i++)
                {
                    // Copies every row except index; for a length of 3 and index 1, rows 0 and 2
                    // land in temDrivers and j ends at 2.
                    if (i != index)
                        temDrivers[j++] = drivers[i];
                }
                // create new list
                drivers = new DriverItem[drivers.length - 1];
                // When index is in range, j equals the new length, so the whole copy fits; an
                // index outside the array overruns temDrivers, the exception is swallowed and the
                // list stays as it was.
                System.arraycopy(temDrivers,0, drivers,0, j);
                // Load Adapter
                driverAdapter = new DriverAdapter(this, drivers);
                driverList.setAdapter(driverAdapter);
            }
            // wipe out all
            else
            {
                driverList.setAdapter(null);
                // return back
                finishToAccount();
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Data model for driver item.
     */
    public static final class DriverItem {
        public final String driverId;
        public final String name;
        public final String vehicleName;
        public final String score;
        /**
         * The only mutable field, null at construction; a null photo clears the row's image when
         * it is shown.
         */
        public Bitmap photo;

        public DriverItem(String driverId, String name, String vehicleName, String score) {
            this.driverId = driverId;
            this.name = name;
            this.vehicleName = vehicleName;
            this.score = score;
            this.photo = null;
        }
    }

    /**
     * ArrayAdapter for the list of DriverItem objects, using a view holder per row.
     */
    public final class DriverAdapter extends ArrayAdapter<DriverItem> {
        public static final int unusedValue = 0;

        public final Context context;
        /**
         * The adapter keeps the array it was given; reassigning the activity's drivers field does
         * not change what this adapter shows.
         */
        public final DriverItem[] drivers;
        public final int layoutRes = R.layout.inc_row_driver;

        /**
         * Constructor for the adapter.
         */
        public DriverAdapter(Context context, DriverItem[] drivers) {
            // Call super constructor with layout ID and data array
            super(context, R.layout.inc_row_driver, drivers);
            this.context = context;
            this.drivers = drivers;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            DriverViewHolder holder;
            View rowView = convertView;

            // If view is new, inflate layout and setup ViewHolder
            if (rowView == null) {
                // The cast requires an Activity context, which holds when DriverSubscribe creates
                // the adapter.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(layoutRes, parent, false);

                holder = new DriverViewHolder();
                holder.photoView = rowView.findViewById(R.id.IVFotoDriver);
                holder.nameText = rowView.findViewById(R.id.TVNamaDriver);
                holder.vehicleText = rowView.findViewById(R.id.TVKendaraan);
                holder.scoreText = rowView.findViewById(R.id.TVScore);
                holder.subscribeButton = rowView.findViewById(R.id.IVSubscribe);
                holder.lineView = rowView.findViewById(R.id.IVLine2);

                // The listener gets the adapter and code 5; because the button's tag holds the
                // row's holder, the holder can be reached from the clicked view.
                ViewClickRouter deleteListener = new ViewClickRouter(this, 5);
                holder.subscribeButton.setOnClickListener(deleteListener);
                // Tag the button with its row holder
                holder.subscribeButton.setTag(holder);
                // The delete icon and the hidden separator are the same for every row, so they are
                // set only once, when the row is inflated.
                holder.subscribeButton.setImageResource(R.mipmap.bt_delete);
                holder.lineView.setVisibility(View.INVISIBLE);

                rowView.setTag(holder);
            } else {
                // A recycled row reuses its holder; every data field is rewritten below, so no
                // values from its previous position remain.
                holder = (DriverViewHolder) rowView.getTag();
            }

            // Get data item for this position
            DriverItem item = drivers[position];

            // Get UI components and assign values
            holder.photoView.setImageBitmap(item.photo);
            holder.nameText.setText(item.name);
            holder.vehicleText.setText(item.vehicleName);
            holder.scoreText.setText(item.score);

            return rowView;
        }

        /**
         * Holds the views of one row.
         */
        public final class DriverViewHolder {
            public ImageView photoView;
            public TextView nameText;
            public TextView vehicleText;
            public TextView scoreText;
            public ImageView subscribeButton;
            public ImageView lineView;
        }
    }
}
