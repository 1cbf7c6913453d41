/*
 * Shows the screen confirming that an order was saved: onCreate sets a crash handler, copies the
 * local database if needed, reads the language counter and applies Indonesian or English before
 * inflating the layout. It then wires the header back button and the done button to shared click
 * handlers. The system back key opens Home and closes this screen.
 */
package com.lordedor.indojek;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.ViewClickRouter;

import java.util.Locale;

public class OrderSaved extends AppCompatActivity {

    public final DatabaseHelper db = new DatabaseHelper(this);
    public static final int initialValue = 0;

    // This is the callback for when your activity is first created.
    @Override public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set exception handler
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(this));

        // Create database
        try { db.copyDatabaseIfMissing(); } catch (Exception ignore) { }

        // Read counter for language
        db.openDatabase();
        // A stored counter of 2 selects English; any other value keeps "in".
        int tempCount = db.getCounterValue();
        String languageCode = String.valueOf(tempCount);
        db.close();
        String language = "in";
        if (languageCode.equals("2")) { language = "en"; }

        // Change language
        try {
            if (!language.equalsIgnoreCase("")) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Applied before setContentView so the layout's strings come from the chosen
                // language; any failure is swallowed and the device language stays.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) { /* Empty */ }
        // Set control file layout
        setContentView(R.layout.order_saved_layout);

        // Bind header title
        RelativeLayout seHeader1 = findViewById(R.id.inc_header);
        TextView seTextView1 = seHeader1.findViewById(R.id.TVJudul);
        seTextView1.setSelected(true);
        seTextView1.setText(getResources().getString(R.string.OrderSavedHeaderJudul));
        // Bind back button
        ImageButton seImageButton1 = seHeader1.findViewById(R.id.BTBack);
        seImageButton1.setVisibility(View.VISIBLE);
        // Back and done use two different handler classes, ClickDispatcher with 3 and
        // ViewClickRouter with 6, each given this activity.
        seImageButton1.setOnClickListener(new ClickDispatcher(this, 3));

        // Bind button done
        Button seButton1 = findViewById(R.id.BTDone);
        seButton1.setOnClickListener(new ViewClickRouter(this, 6));

    }

    // On back pressed
    @Override public final void onBackPressed() {
        // Go back
        Intent pageAction = new Intent(OrderSaved.this, Home.class);
        // Back opens Home and finishes this screen, whichever screen started it.
        startActivity(pageAction);
        finish();
    }

}
