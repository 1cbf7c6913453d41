/*
 * Shows the reward points screen. It loads the user's name, phone and token from the local
 * database, applies the stored language, points a WebView with JavaScript and DOM storage enabled
 * at a fixed remote page, and wires the exchange button to ClickDispatcher. shareViaWhatsApp and
 * sendSmsFallback form a chain for sending text to a fixed number. The messaging-app web link is
 * tried first, then an SMS composer, and a toast is shown when neither can be opened.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Locale;

import androidx.activity.b_2;
import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.ErrorPageWebViewClient;
import app.handlers.BitmapUtil;
import app.handlers.ViewClickRouter;

public class PoinRewards extends AppCompatActivity {
    public final BitmapUtil appHelper = new BitmapUtil(this);
    public final DatabaseHelper dbHelper = new DatabaseHelper(this);

    public WebView webView;

    public String userName, userPhone, languageCode, userToken = "";

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        try {
            // Runs before the first openDatabase; any exception is ignored and the settings read
            // goes ahead.
            dbHelper.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }
        
        dbHelper.openDatabase();
        // Indices 0 to 2 are read, so the settings array must hold at least three entries.
        String[] values = dbHelper.getSettings();
        dbHelper.close();
        userName = values[0];
        userPhone = values[1];
        userToken = values[2];

        dbHelper.openDatabase();
        languageCode = String.valueOf(dbHelper.getCounterValue());
        dbHelper.close();
        // "2" gives English and any other value Indonesian; this is applied before setContentView
        // so the layout picks up the localized strings.
        String language = languageCode.equals("2") ? "en" : "in";
        try {
            if (!language.equalsIgnoreCase("")) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.poin_rewards_layout);

        RelativeLayout header = findViewById(R.id.inc_header);
        TextView headerTitle = header.findViewById(R.id.TVJudul);
        headerTitle.setSelected(true);
        headerTitle.setText(getResources().getString(R.string.PoinJudul));
        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ViewClickRouter(this, 8));

        webView = findViewById(R.id.WVKonten);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of a cached copy; page
        // callbacks go to ErrorPageWebViewClient.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new ErrorPageWebViewClient(this));
        webView.loadUrl("https://www.rides-portal.example/inbox.php?id=1&token=TOKEN_PLACEHOLDER");
        
        Button tukarPoinButton = findViewById(R.id.IBTukarPoin);
        tukarPoinButton.setOnClickListener(new ClickDispatcher(this, 4));
        
        new Thread(new b_2(this, 14)).start();
    }
    
    @SuppressLint("IntentReset")
    public final void sendSmsFallback(final String message) {
        try {
            final Intent evt = new Intent(Intent.ACTION_VIEW);
            evt.setData(Uri.parse("smsto:"));
            evt.setType("vnd.android-dir/mms-sms");
            evt.putExtra("address", "+620000000000");
            evt.putExtra("sms_body", message);
            startActivity(evt);
        } catch (final android.content.ActivityNotFoundException anfe) {
            try {
                final Intent evt = new Intent(Intent.ACTION_SENDTO);
                evt.setData(Uri.parse("smsto:" + Uri.encode("+620000000000")));
                startActivity(evt);
            } catch (final android.content.ActivityNotFoundException ae) {
                Toast.makeText(PoinRewards.this,
                        getResources().getString(R.string.ErrSMSFunctionUnavalibale), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public final void shareViaWhatsApp(final String messageText) {
        // Either of the two package names counts as installed; if both are missing, or any other
        // exception is thrown, the flag stays false.
        boolean isWhatsAppInstalled = false;
        try {
            try {
                getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                isWhatsAppInstalled = true;
            } catch (final PackageManager.NameNotFoundException e) {
                try {
                    getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                    isWhatsAppInstalled = true;
                } catch (final PackageManager.NameNotFoundException e2) {
                    isWhatsAppInstalled = false;
                }
            }
        } catch (Exception ignored) {
        }
        if (isWhatsAppInstalled) {
            String encodedText = "";
            try {
                // URLEncoder form-encodes the text, so "Tukar 100 poin" becomes "Tukar+100+poin".
                // If encoding throws, the link carries an empty text.
                encodedText = URLEncoder.encode(messageText, "utf-8");
            } catch (Exception ignored) {
            }
            try {
                String url = "https://api.whatsapp.com/send?phone=+620000000000&text=" + encodedText;
                final Intent evt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(evt);
            } catch (final android.content.ActivityNotFoundException anfe) {
                // Even with the app installed, a link no activity can open falls back to SMS with
                // the unencoded message.
                sendSmsFallback(messageText);
            }
        } else {
            sendSmsFallback(messageText);
        }
    }
}
