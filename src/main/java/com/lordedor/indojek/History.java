/*
 * Shows the user's order history in two tabs, an on-progress list and a completed list, each
 * backed by an Order array and an OrderAdapter. onCreate reads the user id, token and a stored
 * counter value from the local database, picks the locale from that value, inflates the layout,
 * wires buttons to listener objects, selects the on-progress tab and calls loadOrders. loadOrders
 * shows the loading overlay and runs a HistoryLoadTask on a new thread; the public arrays,
 * adapters and views are the state shared with these helper classes. showOrderOptions uses
 * menuState and orderStatus to choose between an options dialog and opening another activity for
 * selectedOrderId.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.BitmapUtil;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogChoiceListener;
import app.handlers.HistoryClickListener;
import app.handlers.HistoryLoadTask;
import app.handlers.HistoryNavListener;

/**
 * Suppresses the lint warning for text built in code, such as the formatted price string set in
 * the adapter.
 */
@SuppressLint("SetTextI18n")
public class History extends AppCompatActivity {

    public static final int ZERO = 0;
    /**
     * Static, so the timestamp is shared by every History instance; it starts at 0, so the first
     * back press always shows the toast because 0 + 2000 is far below the current time.
     */
    public static long lastBackPressTime;
    public final BitmapUtil imageHelper = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);
    /**
     * Null, not an empty array, is what showCompletedTab treats as no data; the same holds for
     * onProgressOrders in showOnProgressTab.
     */
    public Order[] completedOrders = null;
    public OrderAdapter completedAdapter = null;
    public Order[] onProgressOrders = null;
    public OrderAdapter onProgressAdapter = null;
    public Button onProgressButton;
    public Button completedButton;
    public ListView onProgressList;
    public ListView completedList;
    public RelativeLayout loadingOverlay;
    public RelativeLayout noDataOnProgressLayout;
    public RelativeLayout noDataCompletedLayout;
    public String languageCode;
    public String userId;
    public String userToken;
    public String selectedOrderId;
    public String filter;
    /**
     * The value 6 makes showOrderOptions open DetailOrder instead of OrderOnProcess.
     */
    public int orderStatus;
    /**
     * Values below 2 make showOrderOptions show the options dialog rather than start another
     * activity.
     */
    public int menuState;
    public Boolean exitRequested = false;

    /**
     * Two presses within 2000 ms close the screen: a press at 10000 ms stores 10000, and a second
     * at 11500 ms passes because 12000 > 11500; at 12500 ms it would fail, show the toast again
     * and restart the window.
     */
    @Override
    public final void onBackPressed() {
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            try {
                exitRequested = true;
            } catch (Exception ignore) {
            }
            // finish is called instead of super.onBackPressed, so the default back handling never
            // runs here.
            finish();
        } else
            Toast.makeText(getBaseContext(), getResources().getString(R.string.DialogCloseApp), Toast.LENGTH_SHORT).show();
        // The timestamp is updated after both branches, so every press starts a new 2000 ms
        // window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before any other work so that failures in this process, including on the
        // loader thread started later, reach CrashHandler when the thread has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        try {
            // A failure here is swallowed and the following openDatabase still runs.
            database.copyDatabaseIfMissing();
        } catch (Exception ignore) {
        }

        database.openDatabase();
        String[] settings = database.getSettings();
        database.close();

        // getSettings must return at least two entries: index 0 is the user id and index 1 the
        // token.
        userId = settings[0];
        userToken = settings[1];

        database.openDatabase();
        // The database is reopened for this second read because it was closed right after
        // getSettings.
        languageCode = String.valueOf(database.getCounterValue());
        database.close();

        String lang;

        // Only the text "2" selects English; every other counter value falls back to "in".
        if (languageCode.equals("2"))
            lang = "en";
        else
            lang = "in";

        try {

            if (!lang.equalsIgnoreCase("")) {
                // The locale is made the default and applied to the base context's resources
                // before setContentView, so strings inflated from the layout use the chosen
                // language.
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }

        } catch (Exception ignore) {
        }
        setContentView(R.layout.history_layout);

        // These start as empty strings on each creation, so an Intent built before a selection
        // carries an empty id.
        selectedOrderId = "";
        filter = "";

        menuState = 0;

        orderStatus = 0;

        //*-- Menu Header
        RelativeLayout inc_header = findViewById(R.id.inc_header);
        //-- Button menu
        final ImageButton BTRefresh = inc_header.findViewById(R.id.BTRefresh);
        BTRefresh.setVisibility(View.VISIBLE);
        // One listener class serves several buttons, told apart only by the integer passed with
        // this activity.
        BTRefresh.setOnClickListener(new HistoryClickListener(this, 0));

        //*-- Menu A, C, D
        RelativeLayout inc_menu = findViewById(R.id.inc_menu);
        //-- Button menu
        final ImageButton BTouchA = inc_menu.findViewById(R.id.BTouchA);
        BTouchA.setOnClickListener(new HistoryNavListener(this, 0));

        final ImageButton BTouchC = inc_menu.findViewById(R.id.BTouchC);
        BTouchC.setOnClickListener(new HistoryClickListener(this, 1));

        final ImageButton BTouchD = inc_menu.findViewById(R.id.BTouchD);
        BTouchD.setOnClickListener(new HistoryNavListener(this, 1));

        try {
            //-- Size
            final DisplayMetrics metrics = new DisplayMetrics();
            // Each of the two labels is sized to a quarter of the screen width, for example 270 px
            // on a 1080 px display; requestLayout is needed because the params are changed in
            // place, and any failure leaves the widths from the layout file.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int devWidth = metrics.widthPixels;
            //-- Ukuran posisi menu B
            TextView TVB = inc_menu.findViewById(R.id.TVB);
            ViewGroup.LayoutParams LP = TVB.getLayoutParams();
            LP.width = devWidth / 4;
            TVB.requestLayout();
            //-- Ukuran posisi menu C
            TextView TVC = inc_menu.findViewById(R.id.TVC);
            LP = TVC.getLayoutParams();
            LP.width = devWidth / 4;
            TVC.requestLayout();
        } catch (Exception ignore) {
        }

        onProgressList = findViewById(R.id.LIOnProgress);
        onProgressList.setClickable(true);

        completedList = findViewById(R.id.LICompleted);
        completedList.setClickable(true);

        RelativeLayout inc_menu_history = findViewById(R.id.inc_menu_history);

        onProgressButton = inc_menu_history.findViewById(R.id.BTOnProgress);
        onProgressButton.setOnClickListener(new HistoryClickListener(this, 2));
        completedButton = inc_menu_history.findViewById(R.id.BTCompleted);
        completedButton.setOnClickListener(new HistoryNavListener(this, 2));

        loadingOverlay = findViewById(R.id.DialogLoading);
        loadingOverlay.setOnClickListener(new HistoryClickListener(this, 3));

        noDataOnProgressLayout = findViewById(R.id.RLNoDataOnProgress);
        noDataCompletedLayout = findViewById(R.id.RLNoDataCompleted);

        //-- Tab bar ListView
        onProgressList.setVisibility(View.VISIBLE);
        onProgressButton.setTextColor(Color.parseColor("#333333"));
        onProgressButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
        completedList.setVisibility(View.GONE);
        completedButton.setTextColor(Color.parseColor("#999999"));
        completedButton.setBackgroundResource(R.mipmap.bg_menu_history_off);

        // Called last because it needs loadingOverlay, which is assigned above.
        loadOrders();

    }

    /**
     * With menuState below 2 an options dialog is shown; otherwise orderStatus 6 opens DetailOrder
     * and keeps this screen, while any other status opens OrderOnProcess and finishes this screen.
     */
    public final void showOrderOptions() {
        if (this.menuState < 2) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.setTitle(getResources().getString(R.string.DialogOpsiHistoryTitle));
            dialog.setItems(getResources().getStringArray(R.array.ArrayOpsiHistory), new DialogChoiceListener(this, 1));
            Dialog alertDialog = dialog.create();
            // A ColorDrawable of 0 is fully transparent, so only the themed dialog content stays
            // visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            alertDialog.show();
        } else if (orderStatus == 6) {
            final Intent intent = new Intent(this, DetailOrder.class);
            intent.putExtra("FromInvoice", 0);
            intent.putExtra("id_transaksi", selectedOrderId);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(this, OrderOnProcess.class);
            intent.putExtra("id_transaksi", selectedOrderId);
            intent.putExtra("from_history", 1);
            // REORDER_TO_FRONT brings an existing OrderOnProcess instance forward instead of
            // stacking a new one, and finish then removes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    public final void showCompletedTab() {
        completedList.setVisibility(View.VISIBLE);
        completedButton.setTextColor(Color.parseColor("#333333"));
        completedButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
        onProgressList.setVisibility(View.GONE);
        onProgressButton.setTextColor(Color.parseColor("#999999"));
        onProgressButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
        noDataOnProgressLayout.setVisibility(View.GONE);
        // The no-data layout for the completed tab is shown only when completedOrders is null.
        if (completedOrders == null) noDataCompletedLayout.setVisibility(View.VISIBLE);
    }

    public final void showOnProgressTab() {
        onProgressList.setVisibility(View.VISIBLE);
        onProgressButton.setTextColor(Color.parseColor("#333333"));
        onProgressButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
        completedList.setVisibility(View.GONE);
        completedButton.setTextColor(Color.parseColor("#999999"));
        completedButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
        noDataCompletedLayout.setVisibility(View.GONE);
        // The no-data layout for the on-progress tab is shown only when onProgressOrders is null.
        if (onProgressOrders == null) noDataOnProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay is made visible before the worker starts; each call starts a new thread, so
     * repeated refreshes can run several loads at once.
     */
    public final void loadOrders() {
        loadingOverlay.setVisibility(View.VISIBLE);
        new Thread(new HistoryLoadTask(this, 0)).start();
    }

    /**
     * Holds one history row as strings; vehicleType, statusCode and price must parse as int
     * because getView calls Integer.parseInt on them, and toAddress2 must be non-null because
     * equals is called on it.
     */
    public static final class Order {
        public final String orderId;
        public final String date;
        public final String vehicleType;
        public final String statusCode;
        public final String fromAddress;
        public final String toAddress;
        public final String toAddress2;
        public final String price;
        public final String remark;
        public final String driver;
        /**
         * The only mutable field; it starts null, and getView draws it in place of the vehicle
         * type icon when it is set.
         */
        public Bitmap image;

        public Order(String orderId, String date, String vehicleType, String statusCode, String fromAddress, String toAddress, String toAddress2, String price, String remark, String driver) {
            this.orderId = orderId;
            this.date = date;
            this.vehicleType = vehicleType;
            this.statusCode = statusCode;
            this.fromAddress = fromAddress;
            this.toAddress = toAddress;
            this.toAddress2 = toAddress2;
            this.price = price;
            this.remark = remark;
            this.driver = driver;
            this.image = null;
        }
    }

    /**
     * Declared as an inner class so getView can call getResources of the enclosing activity; rows
     * are read from its own orders array by position.
     */
    public final class OrderAdapter extends ArrayAdapter<Order> {
        public final Context context;
        public final int layoutId;
        public final Order[] orders;

        public OrderAdapter(final History context, final Order[] orders) {
            super(context, R.layout.inc_row_history, orders);
            this.layoutId = R.layout.inc_row_history;
            this.context = context;
            this.orders = orders;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final View rowView;
            final ViewHolder holder;
            if (convertView == null) {
                rowView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
                holder = new ViewHolder();
                holder.fromIcon = rowView.findViewById(R.id.IVXFrom);
                holder.typeIcon = rowView.findViewById(R.id.IVGambar);
                holder.driverName = rowView.findViewById(R.id.TVNamaDriver);
                holder.statusText = rowView.findViewById(R.id.TVStatus);
                holder.dateText = rowView.findViewById(R.id.TVTanggal);
                holder.fromText = rowView.findViewById(R.id.TVFrom);
                holder.toText = rowView.findViewById(R.id.TVTo);
                holder.toLayout = rowView.findViewById(R.id.RLTo2);
                holder.toText2 = rowView.findViewById(R.id.TVTo2);
                holder.priceText = rowView.findViewById(R.id.TVPrice);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            final Order order = this.orders[position];
            final Bitmap image = order.image;
            // A loaded image takes precedence over the type icon and is drawn as a circle. Without
            // one, only vehicle types 1 to 6 set an icon here; other types clear it.
            if (image != null) {
                holder.typeIcon.setImageBitmap(BitmapUtil.toCircle(image));
            } else
                switch (Integer.parseInt(order.vehicleType)) {
                    case 1:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_a);
                        break;
                    case 2:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_b);
                        break;
                    case 3:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_c);
                        break;
                    case 4:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_d);
                        break;
                    case 5:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_e);
                        break;
                    case 6:
                        holder.typeIcon.setImageResource(R.mipmap.tipe_f);
                        break;
                    default:
                        holder.typeIcon.setImageDrawable(null);
                        break;
                }

            holder.driverName.setText(order.driver);

            // Types below 6 get the small marker icon; 6 and above get the service icon.
            if (Integer.parseInt(order.vehicleType) < 6)
                holder.fromIcon.setImageResource(R.mipmap.marker_from_small);
            else
                holder.fromIcon.setImageResource(R.drawable.ic_service_variant_blue);

            // Status codes outside the listed cases leave the text empty, and vehicle type "6"
            // swaps in the rental wording for codes 0, 7 and 8.
            String status = "";
            switch (Integer.parseInt(order.statusCode)) {
                case 0:
                    status = getResources().getString(R.string.Status0);
                    if (order.vehicleType.equals("6"))
                        status = getResources().getString(R.string.StatusRent0);
                    break;
                case 1:
                    status = getResources().getString(R.string.Status1);
                    break;
                case 7:
                    status = getResources().getString(R.string.Status7);
                    // Rental type
                    if (order.vehicleType.equals("6"))
                        status = getResources().getString(R.string.StatusRent7);
                    break;
                case 8:
                    status = getResources().getString(R.string.Status8);
                    // Rental type
                    if (order.vehicleType.equals("6"))
                        status = getResources().getString(R.string.StatusRent8);
                    break;
                case 12:
                    status = getResources().getString(R.string.Status12);
                    break;
                case 2:
                    status = getResources().getString(R.string.Status2);
                    break;
                case 9:
                    status = getResources().getString(R.string.Status9);
                    break;
            }

            holder.statusText.setText(status);

            // Codes 8 and 9 each get their own color; every other code, including unlisted ones,
            // gets the third color.
            if (Integer.parseInt(order.statusCode) == 8) {
                holder.statusText.setTextColor(Color.parseColor("#FF2D2D"));
            } else if (Integer.parseInt(order.statusCode) == 9) {
                holder.statusText.setTextColor(Color.parseColor("#FF7F00"));
            } else {
                holder.statusText.setTextColor(Color.parseColor("#00A400"));
            }

            holder.dateText.setText(order.date);
            holder.fromText.setText(order.fromAddress);
            holder.toText.setText(order.toAddress);

            // The empty text is also cleared so a recycled row does not keep an old second
            // destination.
            if (order.toAddress2.equals("")) {
                holder.toLayout.setVisibility(View.GONE);
                holder.toText2.setText("");
            } else {
                holder.toLayout.setVisibility(View.VISIBLE);
                holder.toText2.setText(order.toAddress2);
            }

            //*-- Tambah titik pemisah ribuan
            holder.priceText.setText(String.format("Rp.%s", String.format(Locale.US, "%,d", Integer.parseInt(order.price)).replace(',', '.')));

            return rowView;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        public final class ViewHolder {
            public ImageView fromIcon;
            public ImageView typeIcon;
            public TextView driverName;
            public TextView statusText;
            public TextView dateText;
            public TextView fromText;
            public TextView toText;
            public RelativeLayout toLayout;
            public TextView toText2;
            public TextView priceText;
        }
    }
}
