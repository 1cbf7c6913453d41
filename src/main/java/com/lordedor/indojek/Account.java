/*
 * Runs the account screen. On creation it installs a crash handler, reads referral code, user id,
 * user name and a language setting from the local database, applies the locale, and wires each
 * menu entry to a click listener carrying a numeric action code. Dialog buttons and list items are
 * handed to listener objects in the same way. Phone calls are gated by CALL_PHONE: request codes 2
 * to 5 come back through onRequestPermissionsResult to the matching call method. languageCode is
 * filled in onCreate and read later by showOptimizationDialog.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Objects;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.handlers.AccountClickListener;
import app.handlers.AccountDialogListener;
import app.handlers.AccountDialogListener2;
import app.handlers.CancelDialogClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.MenuClickListener;
import app.handlers.BitmapUtil;

@SuppressLint("SetTextI18n")
public class Account extends AppCompatActivity
{
    /**
     * Read from settings index 0 in onCreate and shown in the referral label.
     */
    public String referralCode;
    /**
     * Settings index 1, assigned in onCreate; this class itself never reads it again.
     */
    public String userId;
    public static final int INITIAL_VALUE = 0;
    /**
     * Window in milliseconds within which a second back press finishes the screen.
     */
    private static final int BACK_PRESS_TIME_TO_CLOSE = 2000;
    /**
     * Static, so the last press time is shared by every Account instance and outlives a recreated
     * screen within the same process.
     */
    public static long lastBackPressTime = INITIAL_VALUE;
    /**
     * Database counter value as text. "2" selects English and any other value selects Indonesian.
     */
    public String languageCode;
    /**
     * Found in onCreate; a tap on it goes to AccountClickListener code 6.
     */
    public RelativeLayout loadingOverlay;

    /**
     * Created along with the activity object, before onCreate runs.
     */
    public final BitmapUtil navigator =  new BitmapUtil(this);
    /**
     * Opened and closed around each individual read in onCreate rather than kept open.
     */
    public final DatabaseHelper database =  new DatabaseHelper(this);

    @SuppressLint("AppBundleLocaleChanges")
    public final void changeLanguageAndRestart(String languageCode)
    {
        try {
            // An empty code leaves the locale unchanged. A null code throws inside the try and is
            // swallowed, with the same result.
            if (languageCode.equalsIgnoreCase(""))
            {
                return;
            }
            Locale locale = new Locale(languageCode);
            // Sets the process-wide default as well as this context's resources, so locale-aware
            // formatting elsewhere follows the change too.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // Finishing and then starting the same intent recreates the screen, so its layout is
            // inflated again with the new locale's strings.
            finish();
            startActivity(getIntent());
        }
        catch (Exception e)
        {
            // Ignored //
        }
    }
    /**
     * Same locale switch as changeLanguageAndRestart but without recreating the screen. onCreate
     * calls it before setContentView, so the first inflation already uses the chosen language.
     */
    public final void applyLanguage(String languageCode)
    {
        try {
            if (languageCode.equalsIgnoreCase(""))
            {
                return;
            }
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception e)
        {
            // Ignored //
        }
    }

    /**
     * Lists the contact options from a string array. An item tap goes to AccountDialogListener
     * code 2, which receives the tapped position.
     */
    public final void showContactDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiContactUs));
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiContact), new AccountDialogListener(this, 2));
        Dialog dialog = builder.create();
        // requireNonNull throws if the dialog has no window. The transparent background leaves
        // only the themed content drawn.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public final void showOptimizationDialog()
    {
        // Any failure, such as a view missing from the layout, is swallowed, and no dialog
        // appears.
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.inc_dialog_optimasi);

            final WebView webView = dialog.findViewById(R.id.WVKonten);
            // LOAD_NO_CACHE fetches the page from the network each time instead of from cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient() {
                // On a load error the page is replaced with a short HTML message built from a
                // string resource, so the user sees text instead of the WebView's error page.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    String summary = "<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>" + getResources().getString(R.string.AccountCantLoadOptimationPage) + "</b></div></body></html>";
                    webView.loadData(summary, "text/html", "UTF-8");
                }
            });

            // "2" picks the English page and any other value the Indonesian one. languageCode has
            // to be set by onCreate before this runs.
            if (languageCode.equals("2")) {
                webView.loadUrl("https://www.rideapp.example/tips/optimasi_user_eng.html");
            }
            else {
                webView.loadUrl("https://www.rideapp.example/tips/optimasi_user_ind.html");
            }

            Button okButton = dialog.findViewById(R.id.BTOK);
            // Closing and any further handling are left to MenuClickListener code 11.
            okButton.setOnClickListener(new MenuClickListener(this, 11));

            dialog.show();
        }
        catch (Exception e){
            // Ignored //
        }
    }

    /**
     * Lists emergency options; item taps go to AccountDialogListener2 code 2.
     */
    public final void showEmergencyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(getResources().getString(R.string.DialogOpsiEmergency));
        builder.setItems(getResources().getStringArray(R.array.ArrayOpsiEmergency), new AccountDialogListener2(this, 2));
        Dialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Asks for sign-out confirmation. The positive button goes to AccountDialogListener2 code 0
     * and the negative one to CancelDialogClickListener code 0.
     */
    public final void showSignOutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(getResources().getString(R.string.AccountSignOutDialog));
        builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new AccountDialogListener2(this, 0));
        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new CancelDialogClickListener(0));
        Dialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A press finishes the screen only if the previous one came less than 2000 ms earlier. After a
     * press at 9000 ms, a press at 10000 ms finishes because 11000 > 10000; a press at 12500 only
     * shows the toast. While the shared time is still 0, a press only shows the toast.
     */
    @Override
    public final void onBackPressed()
    {
        // Press Back Twice Within Two Seconds To Close The Application //

        if ((lastBackPressTime + BACK_PRESS_TIME_TO_CLOSE) > System.currentTimeMillis())
        {
            finish();
        }
        else
        {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.DialogCloseApp), Toast.LENGTH_SHORT).show();
        }
        // Recorded after either branch, so each press starts a new two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed for the whole process each time this screen is created, replacing the default
        // handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Open Database //

        try {
            // Failures while preparing the database file are ignored. The openDatabase call below
            // is then the first place a problem can surface.
            this.database.copyDatabaseIfMissing();
        }
        catch (Exception e)
        {
            // Ignored //
        }

        this.database.openDatabase();
        // This code uses index 0 as the referral code, 1 as the user id and 2 as the user name.
        String[] databaseValues = this.database.getSettings();
        this.database.close();

        this.referralCode = databaseValues[0];
        this.userId  = databaseValues[1];

        // Get and apply language from database //

        this.database.openDatabase();
        // The counter is turned into text so it can be compared with "2" here and in
        // showOptimizationDialog.
        languageCode = String.valueOf(this.database.getCounterValue());
        this.database.close();
        // Applied before setContentView so the layout is inflated with the chosen language's
        // resources.
        if (languageCode.equals("2"))
        {
            applyLanguage("en");
        }
        else
        {
            applyLanguage("in");
        }

        setContentView(R.layout.account_layout);
        // Setup Menu //

        RelativeLayout view = findViewById(R.id.inc_menu);

        // The three menu buttons go to MenuClickListener 0, AccountClickListener 5 and
        // MenuClickListener 7. What each code does is decided inside those listener classes.
        ImageButton backBT = view.findViewById(R.id.BTouchA);
        backBT.setOnClickListener( new MenuClickListener(this,0));

        ImageButton registerBT = view.findViewById(R.id.BTouchB);
        registerBT.setOnClickListener( new AccountClickListener(this,5));

        ImageButton emergencyBT = view.findViewById(R.id.BTouchC);
        emergencyBT.setOnClickListener( new MenuClickListener(this,7));

        // Each label is sized to a quarter of the screen width, for example 270 pixels on a
        // display 1080 pixels wide. Any failure leaves the widths from the layout file.
        try {
            DisplayMetrics dms = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dms);
            int lebar_layar = dms.widthPixels;

            TextView tvB = (TextView) view.findViewById(R.id.TVB);
            tvB.getLayoutParams().width = lebar_layar / 4;
            tvB.requestLayout();

            TextView tvC = (TextView) view.findViewById(R.id.TVC);
            tvC.getLayoutParams().width = lebar_layar / 4;
            tvC.requestLayout();
        }
        catch (Exception e) {
            // Ignored //
        }

        // Open Database //

        this.database.openDatabase();
        // Settings are read a second time. referralCode is overwritten from the same index, and
        // the user name comes from index 2.
        databaseValues = this.database.getSettings();
        this.database.close();

        this.referralCode = databaseValues[0];
        String userName = databaseValues[2];

        // Initialize Views //

        TextView TV1 = findViewById(R.id.TVNamaUser);
        TextView TV2 = findViewById(R.id.TVRefreralUser);

        TV1.setText(userName);
        // The referral code fills the argument of the AccountReferral format string.
        TV2.setText(getResources().getString(R.string.AccountReferral, this.referralCode));

        // Rows alternate between AccountClickListener and MenuClickListener, and each row gets its
        // own listener instance and code.
        TextView TV3 = findViewById(R.id.TVEditAccount);
        TV3.setOnClickListener(new AccountClickListener(this, 7));

        TextView TV4 = findViewById(R.id.TVChangePassword);
        TV4.setOnClickListener(new MenuClickListener(this, 8));

        TextView TV5 = findViewById(R.id.TVShareReferral);
        TV5.setOnClickListener(new AccountClickListener(this, 8));

        TextView TV6 = findViewById(R.id.TVChangeLanguage);
        TV6.setOnClickListener(new MenuClickListener(this, 9));

        TextView TV7 = findViewById(R.id.TVSlowConnection);
        TV7.setOnClickListener(new AccountClickListener(this, 9));

        TextView TV8 = findViewById(R.id.TVDriverLangganan);
        TV8.setOnClickListener(new MenuClickListener(this, 10));

        TextView TV9 = findViewById(R.id.TVSavedLocation);
        TV9.setOnClickListener(new AccountClickListener(this, 10));

        // Looked up as plain View because only a click listener is attached to these.
        View v1 = findViewById(R.id.TVOptimize);
        v1.setOnClickListener(new AccountClickListener(this, 0));

        View v2 = findViewById(R.id.TVClearCache);
        v2.setOnClickListener(new MenuClickListener(this, 1));

        View v3 = findViewById(R.id.TVSignOut);
        v3.setOnClickListener(new AccountClickListener(this, 1));

        View v4 = findViewById(R.id.TVSignOutAll);
        v4.setOnClickListener(new MenuClickListener(this, 2));

        View v5 = findViewById(R.id.TVRate);
        v5.setOnClickListener(new AccountClickListener(this, 2));

        View v6 = findViewById(R.id.TVShare);
        v6.setOnClickListener(new MenuClickListener(this, 3));

        View v7 = findViewById(R.id.TVFollow);
        v7.setOnClickListener(new AccountClickListener(this, 3));

        View v8 = findViewById(R.id.TVLike);
        v8.setOnClickListener(new MenuClickListener(this, 4));

        View v9 = findViewById(R.id.TVFeedback);
        v9.setOnClickListener(new AccountClickListener(this, 4));

        View v10 = findViewById(R.id.TVVisit);
        v10.setOnClickListener(new MenuClickListener(this, 5));

        View v11 = findViewById(R.id.TVEmergency);
        v11.setOnClickListener(new MenuClickListener(this, 6));

        this.loadingOverlay = findViewById(R.id.DialogLoading);
        // Setting a click listener makes the overlay clickable, so it takes taps itself while
        // visible and they do not reach the views beneath it.
        this.loadingOverlay.setOnClickListener(new AccountClickListener(this, 6 ));
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // Codes match those passed by the call methods: 2 customer service, 3 ambulance, 4 police,
        // 5 fire department. Any other code does nothing.
        switch (requestCode)
        {
            case 2:{ // Call CS / Driver //
                // An interrupted request can arrive with an empty results array, so the length is
                // checked before reading the first result. A denial does nothing.
                if ((results.length>0)&&(results[0]== PackageManager.PERMISSION_GRANTED))
                {
                    // Calling again repeats the permission check, which now passes, so the call is
                    // placed.
                    this.callCustomerService();
                }
            }break;
            case 3:{ // Call AMBULANCE //
                if ((results.length>0)&&(results[0]== PackageManager.PERMISSION_GRANTED))
                {
                    this.callAmbulance();
                }
            }break;
            case 4:{ // Call POLICE //
                if ((results.length>0)&&(results[0]== PackageManager.PERMISSION_GRANTED))
                {
                    this.callPolice();
                }
            }break;
            case 5:{ // Call FIRE EMERGENCT //
                if ((results.length>0)&&(results[0]== PackageManager.PERMISSION_GRANTED))
                {
                    this.callFireDepartment();
                }
            }break;
        }
    }

    /**
     * The positive answer goes to AccountDialogListener code 0 and the negative one to
     * DialogCancelListener code 0. These are different classes from those in the single sign-out
     * dialog.
     */
    public final void showSignOutAllDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog );
        builder.setMessage(getResources().getString(R.string.AccountSignOutAllDialog));
        builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new AccountDialogListener(this, 0));
        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new DialogCancelListener(0));
        Dialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Without CALL_PHONE it only requests the permission with code 2, and
     * onRequestPermissionsResult calls this method again once granted. With the permission,
     * ACTION_CALL places the call directly, without a dialer confirmation.
     */
    public final void callCustomerService()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED)
        {
            String[] permissionRequest = new String[1];
            permissionRequest[0] = Manifest.permission.CALL_PHONE;
            ActivityCompat.requestPermissions(this, permissionRequest,2);
        }
        else
        {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:+6280000000000"));
                // A failure to start the call, for example when no activity handles ACTION_CALL,
                // is ignored silently.
                startActivity(callIntent);
            } catch (Exception e) {
                // Ignored //
            }
        }
    }

    /**
     * Same permission-then-call flow as callCustomerService, with request code 5 and its own fixed
     * number.
     */
    public final void callFireDepartment()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED)
        {
            String[] permissionRequest = new String[1];
            permissionRequest[0] = Manifest.permission.CALL_PHONE;
            ActivityCompat.requestPermissions(this, permissionRequest,5);
        }
        else
        {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:113"));
                startActivity(callIntent);
            } catch (Exception e) {
                // Ignored //
            }
        }
    }

    /**
     * Same flow as callCustomerService, with request code 4 and its own fixed number.
     */
    public final void callPolice()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED)
        {
            String[] permissionRequest = new String[1];
            permissionRequest[0] = Manifest.permission.CALL_PHONE;
            ActivityCompat.requestPermissions(this, permissionRequest,4);
        }
        else
        {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:110"));
                startActivity(callIntent);
            } catch (Exception e)
            {
                // Ignored //
            }
        }
    }

    /**
     * Same flow as callCustomerService, with request code 3 and its own fixed number.
     */
    public final void callAmbulance()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED)
        {
            String[] permissionRequest = new String[1];
            permissionRequest[0] = Manifest.permission.CALL_PHONE;
            ActivityCompat.requestPermissions(this, permissionRequest,3);
        }
        else
        {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:118"));
                startActivity(callIntent);
            } catch (Exception e)
            {
                // Ignored //
            }
        }
    }

    public final void checkAutoStartPermission() {
        // Check Auto Start Only On The Listed Manufacturers //

        try {
            String manufacturer = Build.MANUFACTURER;
            // The five listed manufacturer names match in any letter case. Confirming goes to
            // AccountDialogListener2 code 4, and declining goes to CancelDialogClickListener code
            // 2.
            if ("xiaomi".equalsIgnoreCase(manufacturer) ||  "oppo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer) ||  "Letv".equalsIgnoreCase(manufacturer) || "Honor".equalsIgnoreCase(manufacturer) )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog );
                builder.setMessage(getResources().getString(R.string.AccountDoCheckAutoStart));
                builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new AccountDialogListener2(this, 4));
                builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new CancelDialogClickListener(2));
                Dialog dialog = builder.create();
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
            else
            {
                // Or just show toast //
                Toast.makeText(this, getResources().getString(R.string.AccountAppOptimized), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the manufacturer or building the dialog falls back to
            // the same toast shown for other devices.
            Toast.makeText(this, getResources().getString(R.string.AccountAppOptimized), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The positive button goes to AccountDialogListener2 code 1 and the negative one to
     * CancelDialogClickListener code 1.
     */
    public final void showClearCacheDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this , android.R.style.Theme_Holo_Light_Dialog );
        builder.setMessage(getResources().getString(R.string.AccountClearCacheDialog));
        builder.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new AccountDialogListener2(this, 1));
        builder.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new CancelDialogClickListener(1));
        Dialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * First tries an ACTION_VIEW intent with the SMS MIME type and the number in an "address"
     * extra. If no app handles it, it falls back to ACTION_SENDTO with an smsto URI.
     */
    public final void sendSms()
    {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setDataAndType(Uri.parse("smsto:"), "vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", "+6280000000000");
            startActivity(smsIntent);
        }
        catch (ActivityNotFoundException ignored) {
            try {
                // Uri.encode escapes the leading plus sign so it stays part of the number inside
                // the URI.
                String uriString = "smsto:" + Uri.encode("+6280000000000");
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uriString));
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                // Reached only when neither intent has a handler. Other exceptions from
                // startActivity are not caught here and propagate.
                Toast.makeText(this, getResources().getString(R.string.ErrSMSFunctionUnavalibale), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
