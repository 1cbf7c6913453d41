/*
 * Activity where the user picks a destination for an order whose pickup point, service type,
 * merchant id and item detail arrive as intent extras. onCreate reads those extras, loads the user
 * id, token, saved position and language from the local database, and applies the locale before
 * inflating the layout. It then renders the item detail as an HTML table, wires each control to a
 * handler object built with this activity, and starts background threads. The map arrives later
 * through onMapReady, and only then can placeMarkers and showDriverMarkers draw anything. The
 * payment and promo methods recompute the shown total from baseFare, price and discountAmount.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import callbacks.ResultCallback;
import app.handlers.ActivityCallbackListener;
import app.handlers.CancelDialogClickListener;
import app.handlers.ChooseDestinationClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DestinationClickListener;
import app.handlers.DestinationRequest;
import app.handlers.DestinationTask;
import app.handlers.DialogCancelListener;
import app.handlers.ConsumeLongClickListener;
import app.handlers.BitmapUtil;

@SuppressLint("SetTextI18n")
public class ChooseDestination extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Not read anywhere in this class.
     */
    public static final int DEFAULT_FLAG = 0;
    public final BitmapUtil imageLoader = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);
    /**
     * Starts at 1 and is set to 0 only by showDriverMarkers when no driver of type 1 is in
     * driverLocations; onCreate sets it back to 1.
     */
    public int driverAvailable = 1;

    /**
     * Fare that the total adds to the goods price; discountAmount is subtracted from that sum when
     * the total is shown.
     */
    public int baseFare;
    public int discountAmount;
    public int distance;
    public int maxServiceDistance;
    public int paymentMode;

    public int merchantId;
    /**
     * A value of 0 in any of these four coordinates means that point is not known yet;
     * fetchDriversIfReady and placeMarkers test for it.
     */
    public double fromLatitude;
    public double fromLongitude;
    public double toLatitude;
    public double toLongitude;

    public int serviceType;
    /**
     * Counts calls to fetchDriversIfReady; onCreate resets it to 0.
     */
    public int retryCount;
    public String detail;
    public double savedLatitude;
    public double savedLongitude;
    public int startingKilometers;
    public int startingPrice;
    public int pricePerKilometer;

    public Marker fromMarker;
    public Marker toMarker;
    public Polyline routeOverlay;

    public String fromAddress;
    public String toAddress;
    public String toName;
    public String toLabel;
    public String promoCode;
    public String toNote;
    public String toArea;
    /**
     * Total goods price as digit text, taken from the first field of the detail extra; empty until
     * then.
     */
    public String price;
    public String driverNote;
    public String languageId;
    public String userToken;
    public String userId;

    public RelativeLayout nextLayout;
    public RelativeLayout detailToLayout;
    public RelativeLayout dialogLoading;

    public GoogleMap map = null;
    public DriverLocation[] driverLocations = null;

    public EditText userNoteField;
    public EditText toField;
    public EditText toDetailField;
    public EditText driverField;

    public TextView distanceText;
    public TextView priceText;
    public TextView promoText;
    public TextView promoValueText;
    public TextView paymentText;
    public TextView totalText;

    public ImageView resetPromoImage;

    /**
     * Both launchers are registered in field initializers, so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> firstResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityCallbackListener(this, 0));

    public final ActivityResultLauncher<Intent> secondResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ResultCallback(this, 2));

    /**
     * One entry of driverLocations; only entries whose type is 1 get a map marker in
     * showDriverMarkers.
     */
    public static final class DriverLocation {

        public final int type;
        public final double latitude;
        public final double longitude;

        public DriverLocation(int type, double latitude, double longitude) {
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * retryCount is raised before the test, so after a reset to 0 the first two calls can start a
     * request and the third and later calls only show the error toast. The toast also appears
     * whenever any of the four coordinates is still 0.
     */
    public final void fetchDriversIfReady() {
        retryCount++;
        if (fromLatitude != 0 && fromLongitude != 0 &&
                toLatitude != 0 && toLongitude != 0 &&
                retryCount < 3) {
            // The loading overlay is shown on the UI thread before the worker thread starts.
            dialogLoading.setVisibility(View.VISIBLE);
            new Thread(new DestinationRequest(this, 0)).start();
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.ErrConnectionToServerGoogle),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so a crash anywhere later in onCreate already goes to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            database.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();
        // Missing extras fall back to 0, or to null for the strings. The destination fields below
        // are reset on every create, because they are chosen on this screen.
        serviceType = intent.getIntExtra("tipe_layanan", 0);
        merchantId = intent.getIntExtra("id_merchant", 0);
        fromAddress = intent.getStringExtra("from_address");
        fromLatitude = intent.getDoubleExtra("from_latitude", 0);
        fromLongitude = intent.getDoubleExtra("from_longitude", 0);
        toAddress = "";
        detail = intent.getStringExtra("detail");
        toLatitude = 0;
        toLongitude = 0;
        toName = "";
        toLabel = "";
        promoCode = "";
        discountAmount = 0;
        toNote = "";
        paymentMode = 0;
        toArea = "";
        startingPrice = 0;
        baseFare = 0;
        startingKilometers = 0;
        pricePerKilometer = 0;
        maxServiceDistance = 0;
        distance = 0;
        price = "";
        retryCount = 0;
        driverNote = "";
        driverAvailable = 1;

        // The database is opened and closed around each read. getSettings is read by index: 0 user
        // id, 1 token, 3 and 4 the saved latitude and longitude.
        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();
        userId = settings[0];
        userToken = settings[1];
        // Stored coordinates are in microdegrees.
        savedLatitude = Double.parseDouble(settings[3]) / 1e6;
        savedLongitude = Double.parseDouble(settings[4]) / 1e6;

        database.openDatabase();
        languageId = String.valueOf(database.getCounterValue());
        database.close();

        // Any language id other than "2" selects Indonesian.
        String localeCode = languageId.equals("2") ? "en" : "in";

        try {
            if (!localeCode.equalsIgnoreCase("")) {
                Locale locale = new Locale(localeCode);
                // Strings read after this, such as the layout's text, the title and dialog texts,
                // follow the chosen locale.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(
                        config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        // The layout is inflated only after the locale change, so its strings come out in the
        // chosen language.
        setContentView(R.layout.choose_destination_layout);
        // map stays null until onMapReady(...) assigns it. onResume repeats this request while that holds.
        if (map == null) {
            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMapAsync(this);
        }

        // Started before the views below are looked up and before the click handlers are set.
        new Thread(new DestinationTask(this, 0)).start();

        RelativeLayout header = findViewById(R.id.inc_header);
        TextView titleText = header.findViewById(R.id.TVJudul);
        titleText.setSelected(true);
        titleText.setText(getResources().getString(R.string.ChooseDestinationHeaderJudul));

        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new DestinationClickListener(this, 0));

        distanceText = findViewById(R.id.TVDistance);
        priceText = findViewById(R.id.TVPrice);
        promoValueText = findViewById(R.id.TVNilaiPromo);
        totalText = findViewById(R.id.TVTotal);
        nextLayout = findViewById(R.id.RLNext);

        WebView detailWeb = findViewById(R.id.WVKonten);

        // The detail string is split on "|". The first item's first ":" field is the total price.
        // Each later item is read as fields 1 quantity, 2 name and 3 price. For example
        // "25000|a:2:Tea:10000|b:1:Bread:15000" sets price to "25000" and adds two rows, shown as
        // 10.000 and 15.000.
        if (detail != null && !detail.equals("")) {
            try {
                // The header row uses English column titles when the language id is "2" and
                // Indonesian ones otherwise.
                String html = languageId.equals("2") ?
                        "<html><body style='font-size:20px; min-height:200px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Quantity</b></td> <td align='center'><b>Name</b></td> <td align='center' style='white-space: nowrap'><b>Price</b></td></tr>" :
                        "<html><body style='font-size:20px; min-height:200px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Jumlah</b></td> <td align='center'><b>Nama</b></td> <td align='center' style='white-space: nowrap'><b>Harga</b></td></tr>";

                String[] items = detail.split("\\|");
                String[] parts = items[0].split(":");
                price = parts[0];

                for (int i = 1; i < items.length; i++) {
                    parts = items[i].split(":");
                    int itemPrice = Integer.parseInt(parts[3]);
                    // US grouping gives "10,000", and each comma is swapped for a dot to get
                    // "10.000".
                    String formatted = String.format(Locale.US, "%,d", itemPrice).replace(',', '.');
                    html = String.format(
                            "%s<tr><td align='center' valign='top'>%s</td><td>%s</td>" +
                                    "<td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>",
                            html, TextUtils.htmlEncode(parts[1]), TextUtils.htmlEncode(parts[2]), formatted);
                }

                String total = String.format(Locale.US, "%,d", Integer.parseInt(price))
                        .replace(',', '.');
                html = html + "<tr><td colspan='2' align='right'><b>TOTAL</b></td>" +
                        "<td align='right' style='white-space: nowrap'><b>Rp. " + total + "</b></td></tr>" +
                        "</table></body></html>";

                // Blanks the view before the new document is loaded.
                detailWeb.loadUrl("about:blank");
                detailWeb.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            } catch (Exception ignored) {
            }
        }

        // Long presses on the detail view are consumed, and haptic feedback is off, so a long
        // press gives no visible or felt response.
        detailWeb.setOnLongClickListener(new ConsumeLongClickListener(0));
        detailWeb.setLongClickable(false);
        detailWeb.setHapticFeedbackEnabled(false);

        toField = findViewById(R.id.ETTo);
        toField.setOnClickListener(new DestinationClickListener(this, 1));

        detailToLayout = findViewById(R.id.RLDetailTo);
        toDetailField = findViewById(R.id.ETDetailTo);

        promoText = findViewById(R.id.TVOpsiPromo);
        promoText.setOnClickListener(new ChooseDestinationClickListener(this, 0));

        resetPromoImage = findViewById(R.id.IVResetKuponPromo);
        resetPromoImage.setOnClickListener(new DestinationClickListener(this, 2));

        paymentText = findViewById(R.id.TVOpsiPayment);
        paymentText.setOnClickListener(new ChooseDestinationClickListener(this, 1));

        userNoteField = findViewById(R.id.ETUserNote);

        driverField = findViewById(R.id.ETOpsiDriver);
        driverField.setOnClickListener(new DestinationClickListener(this, 3));

        // Integer.parseInt(price) needs price to hold digits here, and price is set only from the
        // detail extra's first field.
        TextView hargaBarang = findViewById(R.id.TVHargaBarang);
        hargaBarang.setText(String.format(
                "Rp. %s",
                String.format(Locale.US, "%,d", Integer.parseInt(price))
                        .replace(',', '.')));

        Button nextButton = findViewById(R.id.BTNext);
        nextButton.setOnClickListener(new ChooseDestinationClickListener(this, 2));

        dialogLoading = findViewById(R.id.DialogLoading);
        dialogLoading.setOnClickListener(new DestinationClickListener(this, 4));

        // Runs only when the saved position is non-zero in both coordinates.
        if (savedLatitude != 0 && savedLongitude != 0) {
            new Thread(new DestinationRequest(this, 1)).start();
        }
    }

    /**
     * Removes the old pickup marker, destination marker and route line, then adds a marker for
     * each end whose coordinates are non-zero. Both new markers use zIndex 1, above the default 0
     * used by driver markers. When only one end is known, the camera jumps to it at zoom 14 and
     * then animates out to zoom 12 over 2000 ms.
     */
    public final void placeMarkers() {
        try {
            if (map != null) {
                try {
                    // Removal failures are ignored so that redrawing still goes ahead.
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }
                    if (toMarker != null) {
                        toMarker.remove();
                    }
                    if (routeOverlay != null) {
                        routeOverlay.remove();
                    }
                } catch (Exception ignored) {
                }

                if (fromLatitude != 0 && fromLongitude != 0) {
                    LatLng fromPos = new LatLng(fromLatitude, fromLongitude);
                    BitmapDescriptor fromIcon =
                            BitmapDescriptorFactory.fromResource(
                                    R.mipmap.marker_from_small);
                    MarkerOptions opts = new MarkerOptions();
                    opts.position(fromPos);
                    opts.icon(fromIcon);
                    opts.zIndex(1.0f);
                    fromMarker = map.addMarker(opts);

                    // With both ends known the camera is left where it is.
                    if (toLatitude == 0 && toLongitude == 0) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPos, 14.0f));
                        map.animateCamera(
                                CameraUpdateFactory.zoomTo(12.0f), 2000, null);
                    }
                }

                if (toLatitude != 0 && toLongitude != 0) {
                    LatLng toPos = new LatLng(toLatitude, toLongitude);
                    BitmapDescriptor toIcon =
                            BitmapDescriptorFactory.fromResource(
                                    R.mipmap.marker_to_small);
                    MarkerOptions opts = new MarkerOptions();
                    opts.position(toPos);
                    opts.icon(toIcon);
                    opts.zIndex(1.0f);
                    toMarker = map.addMarker(opts);

                    if (fromLatitude == 0 && fromLongitude == 0) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(toPos, 14.0f));
                        map.animateCamera(
                                CameraUpdateFactory.zoomTo(12.0f), 2000, null);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one marker for each driver of type 1. If none qualifies, driverAvailable drops to 0,
     * which this method never raises again. Nothing is drawn before onMapReady has set map.
     */
    public final void showDriverMarkers() {
        try {
            if (map == null) return;
            boolean hasSubscribedDriver = false;
            for (DriverLocation loc : driverLocations) {
                if (loc.type == 1) {
                    BitmapDescriptor icon =
                            BitmapDescriptorFactory.fromResource(
                                    R.mipmap.marker_ojek);
                    MarkerOptions opts = new MarkerOptions();
                    opts.position(new LatLng(loc.latitude, loc.longitude));
                    opts.title("");
                    opts.snippet("");
                    opts.icon(icon);
                    map.addMarker(opts);
                    hasSubscribedDriver = true;
                }
            }
            if (!hasSubscribedDriver) {
                driverAvailable = 0;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the controller in map, which stops onResume and onCreate from asking for it again. The
     * map is cleared and centred on the pickup at zoom 12 only when the pickup is known;
     * placeMarkers then draws the markers.
     */
    @Override
    public final void onMapReady(GoogleMap mapController) {
        try {
            map = mapController;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);

            if (fromLatitude != 0 && fromLongitude != 0) {
                map.clear();
                LatLng center = new LatLng(fromLatitude, fromLongitude);
                map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(center, 12.0f));
                placeMarkers();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * ColorDrawable(0) is fully transparent, so only the dialog's own content shows against the
     * screen.
     */
    public final void showNoDriverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle(getResources().getString(R.string.DialogNoDriverTitle));
        builder.setMessage(getResources().getString(R.string.DialogNoDriverInfo));
        builder.setPositiveButton("OK", new CancelDialogClickListener(3));
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * The message view exists only after show(), so it is looked up and centred afterwards.
     */
    public final void showMessageDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setMessage(message).setPositiveButton(
                    "OK", new DialogCancelListener(1));
            Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            TextView msgView = dialog.findViewById(android.R.id.message);
            msgView.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception ignored) {
        }
    }

    /**
     * Always switches the mode and label to option 1. Amounts change only when promoCode is empty.
     * Integer math truncates, so a baseFare of 12345 gives a discount of 617 and a total of 12345
     * + price - 617. With a promo applied, its discount and total stay as they were.
     */
    public final void selectTransferPayment() {
        paymentMode = 1;
        String[] paymentOptions = getResources().getStringArray(
                R.array.ArrayOpsiModePayment);
        paymentText.setText(paymentOptions[1]);

        // Transfer payment gets a 5% discount when no promo code is applied.
        if (promoCode.equals("")) {
            discountAmount = baseFare * 5 / 100;
            promoValueText.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", discountAmount).replace(',', '.')));
            totalText.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", baseFare + Integer.parseInt(price) - discountAmount).replace(',', '.')));
        }
    }

    /**
     * Clears the promo state and shows the total as baseFare plus the goods price, with no
     * discount.
     */
    public final void resetPromo() {
        promoValueText.setText("Rp. 0");
        discountAmount = 0;
        promoCode = "";
        promoText.setText("");
        totalText.setText(String.format("Rp. %s",
                String.format(Locale.US, "%,d", baseFare + Integer.parseInt(price))
                        .replace(',', '.')));
        resetPromoImage.setVisibility(View.GONE);
    }

    /**
     * Always switches the mode and label to option 0, which also drops any transfer discount when
     * no promo is set.
     */
    public final void selectCashPayment() {
        paymentMode = 0;
        String[] paymentOptions = getResources().getStringArray(
                R.array.ArrayOpsiModePayment);
        paymentText.setText(paymentOptions[0]);

        if (promoCode.equals("")) {
            promoValueText.setText("Rp. 0");
            discountAmount = 0;
            promoCode = "";
            promoText.setText("");
            resetPromoImage.setVisibility(View.GONE);
            // With no promo, cash shows baseFare plus the goods price with no discount. With a promo, the promo
            // values stay as they are.
            totalText.setText(String.format("Rp. %s",
                    String.format(Locale.US, "%,d", baseFare + Integer.parseInt(price)).replace(',', '.')));
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

    /**
     * Asks for the map again when it was not delivered before, for example when the request in
     * onCreate has not completed yet.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (map == null) {
            try {
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getMapAsync(this);
            } catch (Exception ignored) {
            }
        }
    }
}
