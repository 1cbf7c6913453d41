/*
 * Shows the waiting screen after an order is saved. It reads the transaction id and service type
 * from the launching intent, loads user settings and the language from the local database,
 * animates a vehicle image, and starts a background worker plus a ticker posted on the main-thread
 * handler 10 seconds later. An "OrderTakenRefresh" broadcast for the same transaction moves the
 * user on to OrderOnProcess. That path and showDriverBusy both remove the pending ticker first.
 * The receiver is registered only between onResume and onPause, and back presses go to
 * showWaitOptions, whose outcome depends on waitSeconds.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CancelDialogClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.DialogChoiceListener;
import app.handlers.OrderSavedClickListener;
import app.handlers.OrderSavedClickListener2;
import app.handlers.OrderSavedTask;
import app.handlers.OrderSavedTaskRunnable;
import app.handlers.OrderSavedTicker;
import app.handlers.BitmapUtil;
import app.handlers.ViewClickRouter;

@SuppressLint("SetTextI18n")
public class OrderSavedAnimated extends AppCompatActivity {
    public final BitmapUtil appHelper = new BitmapUtil(this);
    public final DatabaseHelper dbHelper = new DatabaseHelper(this);

    public String transactionId, serviceType, userName, userPhone, languageCode;
    public TextView waitDriverText;
    public TextView waitInfoText;
    public Button cancelButton;
    public ImageView motorImage;
    public Animation motorAnimation;
    public RelativeLayout loadingDialog;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Read by showWaitOptions: 60 or less gives a toast, 61 to 120 a wait-or-cancel dialog, above
     * 120 the driver-busy path. At its initial 10, a back press only shows the toast.
     */
    public int waitSeconds = 10;
    public Handler handler;
    /**
     * Kept in a field so showDriverBusy and openOrderOnProcess can remove this same instance from
     * the handler with removeCallbacks.
     */
    public OrderSavedTicker timeoutTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent it = getIntent();
        transactionId = it.getStringExtra("id_transaksi");
        serviceType = it.getStringExtra("tipe_layanan");

        dbHelper.openDatabase();
        // Only indices 0 and 1 of the settings array are used here, as name and phone, so it must
        // hold at least two entries.
        String[] values = dbHelper.getSettings();
        dbHelper.close();
        userName = values[0];
        userPhone = values[1];

        dbHelper.openDatabase();
        // The counter value picks the UI language: "2" selects English ("en"), and any other value
        // selects Indonesian ("in").
        languageCode = String.valueOf(dbHelper.getCounterValue());
        dbHelper.close();
        String language = languageCode.equals("2") ? "en" : "in";
        try {
            if (!language.equalsIgnoreCase("")) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Runs before setContentView so the layout inflated next resolves its strings in
                // the chosen locale; any exception is swallowed and the current locale stays.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.order_saved_animated_layout);

        RelativeLayout header = findViewById(R.id.inc_header);
        TextView headerTitle = header.findViewById(R.id.TVJudul);
        headerTitle.setSelected(true);
        headerTitle.setText(getResources().getString(R.string.OrderSavedAnimatedHeaderJudul));
        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OrderSavedClickListener(this, DEFAULT_FLAG));

        waitDriverText = findViewById(R.id.TVWaitDriver);
        waitInfoText = findViewById(R.id.TVInfoWaitDriver);

        cancelButton = findViewById(R.id.BTCancel);
        cancelButton.setOnClickListener(new ViewClickRouter(this, 7));

        loadingDialog = findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new OrderSavedClickListener(this, 1));

        motorAnimation = AnimationUtils.loadAnimation(this, R.anim.slide);
        motorImage = findViewById(R.id.IVMotor);
        // Service type "2" swaps in the car image; any other value keeps the image set by the
        // layout.
        if (serviceType.equals("2"))
            motorImage.setImageResource(R.mipmap.mobil);
        motorImage.startAnimation(motorAnimation);

        handler = new Handler();
        timeoutTask = new OrderSavedTicker(this);
        handler.removeCallbacks(timeoutTask);
        // The ticker's first run comes 10000 ms (10 s) after creation; the removeCallbacks just
        // before keeps only one copy of this instance queued.
        handler.postDelayed(timeoutTask, 10000);

        new Thread(new OrderSavedTaskRunnable(this, 0)).start();
    }

    /**
     * Runs OrderSavedTask for the given activity on a new thread rather than on the caller's
     * thread.
     */
    public static void startOrderSavedTask(OrderSavedAnimated activity) {
        new Thread(new OrderSavedTask(activity, 0)).start();
    }

    public final void showCancelDialog() {
        try {
            // Uses the Holo light dialog theme with a transparent window background; any failure
            // while building or showing is swallowed and the screen stays unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle(getResources().getString(R.string.DialogCancelOrderTitle));
            builder.setMessage(getResources().getString(R.string.DialogCancelOrderInfo));
            builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new OrderSavedClickListener2(this, DEFAULT_FLAG));
            builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new DialogCancelListener(6));
            Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    public final void showWaitOptions() {
        // Worked cases: waitSeconds 10 or 60 gives only the toast; 90 rewrites both status texts
        // and shows the two-button dialog; 121 goes to showDriverBusy, which also stops the
        // ticker.
        if (waitSeconds <= 120) {
            if (waitSeconds <= 60) {
                Toast.makeText(OrderSavedAnimated.this,
                        getResources().getString(R.string.OrderSavedAnimatedXMLTVInfoWaitDriver),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    waitDriverText.setText(getResources().getString(R.string.OrderSavedAnimatedXMLTVWaitDriver));
                    waitInfoText.setText(getResources().getString(R.string.OrderSavedAnimatedXMLTVInfoWaitDriver));

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
                    builder.setTitle(getResources().getString(R.string.OrderSavedAnimatedXMLTVWaitDriver));
                    builder.setMessage(getResources().getString(R.string.OrderSavedAnimatedXMLTVInfoWaitDriver));
                    builder.setPositiveButton(getResources().getString(R.string.DialogPositiveWait), new CancelDialogClickListener(4));
                    builder.setNegativeButton(getResources().getString(R.string.DialogNegativeWait), new DialogChoiceListener(this, 3));
                    Dialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } catch (Exception ignored) {
                }
            }
        } else {
            showDriverBusy();
        }
    }

    public final void showDriverBusy() {
        try {
            // Stops the pending ticker so it does not run after the busy state is shown; the catch
            // covers a call made before handler is set.
            handler.removeCallbacks(timeoutTask);
        } catch (Exception ignored) {
        }

        try {
            waitDriverText.setText(getResources().getString(R.string.OrderSavedAnimatedDriverBusy));
            waitInfoText.setText(getResources().getString(R.string.OrderSavedAnimatedDriverBusyInfo));

            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle(getResources().getString(R.string.OrderSavedAnimatedDriverBusy));
            builder.setMessage(getResources().getString(R.string.OrderSavedAnimatedDriverBusyInfo));
            // Same listener class as the cancel dialog's positive button, told apart only by flag
            // 1 instead of DEFAULT_FLAG.
            builder.setPositiveButton("OK", new OrderSavedClickListener2(this, 1));
            Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public final void openOrderOnProcess() {
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception ignored) {
        }

        // The next screen gets this transaction id and first_start = 1.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing OrderOnProcess instance forward
        // instead of stacking a new one, and finish() removes this screen from the back stack.
        Intent it = new Intent(OrderSavedAnimated.this, OrderOnProcess.class);
        it.putExtra("id_transaksi", transactionId);
        it.putExtra("first_start", 1);
        it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(it);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back never closes this screen directly; it runs the waitSeconds check instead.
        showWaitOptions();
    }

    public final BroadcastReceiver busyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String transId = intent.getStringExtra("id_transaksi");
            // Broadcasts for other transactions are ignored, so only the order this screen was
            // opened for moves it forward.
            if (transId.equals(transactionId))
                openOrderOnProcess();
        }
    };

    @Override
    public final void onPause() {
        super.onPause();

        try {
            // Unregistering a receiver that is not registered throws; the catch keeps onPause from
            // failing in that case.
            if (busyReceiver != null)
                this.unregisterReceiver(busyReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            IntentFilter filter = new IntentFilter("OrderTakenRefresh");
            // Registered on every resume, paired with the unregister in onPause, so broadcasts are
            // handled only while the screen is in the foreground.
            this.registerReceiver(busyReceiver, filter);
        } catch (Exception ignored) {
        }
    }
}
