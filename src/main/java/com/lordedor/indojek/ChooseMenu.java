/*
 * Shows one merchant's menu in a list and turns the chosen quantities into an order. onCreate
 * reads the merchant id and service type from the Intent, and the settings, language and
 * slow-connection flag from DatabaseHelper. It applies the locale, binds the header and panel
 * views to listeners built around this activity, and starts a MenuLoader thread behind a loading
 * overlay. MenuAdapter renders MenuItem rows and reads slowConnection and orderStep from the
 * enclosing activity on every getView call. buildOrderSummary walks menuItems and rebuilds
 * orderRowsHtml, orderSummary and totalPrice together from the current quantities.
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
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.ActivityClickListener;
import app.handlers.ChooseMenuClickListener;
import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.MenuLoader;
import app.handlers.BitmapUtil;
import app.handlers.SubscribeClickListener;
import app.handlers.ViewClickRouter;

/**
 * Screen listing one merchant's menu. Rows show photos, and gain quantity controls instead only
 * on a slow connection past step 0. Items load on a background MenuLoader thread started at the
 * end of onCreate.
 */
@SuppressLint("SetTextI18n")
public class ChooseMenu extends AppCompatActivity {

    /**
     * Starting quantity for every MenuItem, and the fallback for both int extras read from the
     * Intent in onCreate.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Inner rather than static so that getView can read the activity's slowConnection, orderStep
     * and resources. Rows are taken straight from the items array by position.
     */
    public final class MenuAdapter extends ArrayAdapter<MenuItem> {

        public final int layoutId = R.layout.inc_row_menu;
        public final Context context;
        public final MenuItem[] items;

        public MenuAdapter(ChooseMenu c, MenuItem[] o) {
            super(c, R.layout.inc_row_menu, o);
            this.context = c;
            this.items = o;
        }

        /**
         * Caches one row's child views so that a recycled row skips findViewById. The same holder
         * is also the tag on the row and on its four clickable views.
         */
        public final class MenuViewHolder {
            public ImageView photo, frame, favoriteIcon;
            public TextView nameView, priceView, descriptionView, quantityView, favoriteText, categoryText;
            public ImageButton plusButton, minusButton;
            public RelativeLayout categoryRow;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            MenuViewHolder itemHolder;

            // A null convertView means a new row. Inflation, view lookup, listeners and tags
            // happen only here, and recycled rows keep them. Everything that depends on the item
            // must therefore be written below on every call.
            if(convertView == null) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                itemView = inflater.inflate(layoutId, parent, false);

                itemHolder = new MenuViewHolder();
                itemHolder.photo = (ImageView) itemView.findViewById(R.id.IVFotoMenu);
                itemHolder.frame = (ImageView) itemView.findViewById(R.id.IVFrame);
                itemHolder.nameView = (TextView) itemView.findViewById(R.id.TVNama);
                itemHolder.priceView = (TextView) itemView.findViewById(R.id.TVHarga);
                itemHolder.descriptionView = (TextView) itemView.findViewById(R.id.TVDeskripsi);
                itemHolder.quantityView = (TextView) itemView.findViewById(R.id.TVJumlah);
                itemHolder.plusButton = (ImageButton) itemView.findViewById(R.id.BTPlus);
                itemHolder.minusButton = (ImageButton) itemView.findViewById(R.id.BTMin);
                itemHolder.favoriteIcon = (ImageView) itemView.findViewById(R.id.IVSubscribe);
                itemHolder.favoriteText = (TextView) itemView.findViewById(R.id.TVSubscribe);
                itemHolder.categoryRow = (RelativeLayout) itemView.findViewById(R.id.RLRowKategori);
                itemHolder.categoryText = (TextView) itemView.findViewById(R.id.TVRowKategori);

                // One listener instance serves both the favorite icon and its text, so a tap on
                // either is handled by the same object.
                SubscribeClickListener fav1 = new SubscribeClickListener(1, this, itemHolder);
                itemHolder.favoriteIcon.setOnClickListener(fav1);
                itemHolder.favoriteText.setOnClickListener(fav1);
                ClickDispatcher cd1 = new ClickDispatcher(this, 0);
                itemHolder.plusButton.setOnClickListener(cd1);
                ViewClickRouter tocr1 = new ViewClickRouter(this, 3);
                itemHolder.minusButton.setOnClickListener(tocr1);
                // The row tag is what the else branch reads back when the row is recycled. The
                // four clickable views carry the same holder.
                itemHolder.favoriteIcon.setTag(itemHolder);
                itemHolder.favoriteText.setTag(itemHolder);
                itemHolder.plusButton.setTag(itemHolder);
                itemHolder.minusButton.setTag(itemHolder);
                itemView.setTag(itemHolder);

            }
            else {
                itemHolder = (MenuViewHolder) itemView.getTag();
            }

            // position must lie within items; a larger index throws
            // ArrayIndexOutOfBoundsException.
            MenuItem itemData = items[position];
            itemHolder.nameView.setText(itemData.name);
            // Locale.US groups with commas, which are then swapped for dots: a price of 25000
            // formats as "25,000", then "25.000", shown as "Rp. 25.000".
            itemHolder.priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", itemData.price).replace(',', '.')));
            itemHolder.descriptionView.setText(itemData.description);
            itemHolder.quantityView.setText(String.valueOf(itemData.quantity));

            // Without a slow connection the photo and frame show only when a bitmap has been
            // loaded, and the quantity controls are hidden. A slow connection does the reverse.
            if(!ChooseMenu.this.slowConnection) {
                if (itemData.photo != null) {
                    itemHolder.photo.setImageBitmap(itemData.photo);
                    itemHolder.photo.setVisibility(View.VISIBLE);
                    itemHolder.frame.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.photo.setVisibility(View.GONE);
                    itemHolder.frame.setVisibility(View.GONE);
                }
                itemHolder.plusButton.setVisibility(View.GONE);
                itemHolder.minusButton.setVisibility(View.GONE);
                itemHolder.quantityView.setVisibility(View.GONE);
            }
            else {
                itemHolder.photo.setVisibility(View.GONE);
                itemHolder.frame.setVisibility(View.GONE);
                itemHolder.plusButton.setVisibility(View.VISIBLE);
                itemHolder.minusButton.setVisibility(View.VISIBLE);
                itemHolder.quantityView.setVisibility(View.VISIBLE);
            }

            // Step 0 wins over a slow connection. Quantity controls stay hidden until orderStep
            // moves past 0, even when slowConnection is true.
            if(orderStep == 0) {
                itemHolder.plusButton.setVisibility(View.GONE);
                itemHolder.minusButton.setVisibility(View.GONE);
                itemHolder.quantityView.setVisibility(View.GONE);
            }

            // categoryName must be non-null, or equals throws. An empty name hides the category
            // row. Each branch sets visibility explicitly so a recycled row never keeps an earlier
            // row's state.
            if(itemData.categoryName.equals(""))
                itemHolder.categoryRow.setVisibility(View.GONE);
            else {
                itemHolder.categoryRow.setVisibility(View.VISIBLE);
                itemHolder.categoryText.setText(itemData.categoryName);
            }

            // Only 0 counts as not favorited; any other value shows the "on" icon.
            if(itemData.favorite == 0)
                itemHolder.favoriteIcon.setImageResource(R.mipmap.bt_subscribe_off);
            else
                itemHolder.favoriteIcon.setImageResource(R.mipmap.bt_subscribe_on);
            // A positive count is shown with the "people like this" text, for example "3 …". Zero
            // or a negative count shows the prompt text instead.
            if(itemData.likeCount > 0)
                itemHolder.favoriteText.setText(itemData.likeCount+" "+getResources().getString(R.string.OthersPeopleLikeThis));
            else
                itemHolder.favoriteText.setText(getResources().getString(R.string.OthersKlikForLike));

            return itemView;
        }
    }

    /**
     * Holds one menu entry. id, code, name, price and category are fixed at construction.
     * favorite, quantity, likeCount and photo stay writable so row state can change after the
     * adapter is built.
     */
    public static final class MenuItem {
        public final int id;
        public final String code, name, description, categoryName;
        public final int price, categoryId;
        public int favorite, quantity, likeCount;
        public Bitmap photo;

        /**
         * quantity always starts at DEFAULT_VALUE and photo at null, whatever the caller passes.
         */
        public MenuItem(int m_id, String m_code, String m_name, String m_description, int m_price, String m_category, int m_category_id, int m_favorite, int m_like_count) {
            this.id = m_id;
            this.code = m_code;
            this.name = m_name;
            this.description = m_description;
            this.price = m_price;
            this.quantity = DEFAULT_VALUE;
            this.categoryName = m_category;
            this.photo = null;
            this.categoryId = m_category_id;
            this.favorite = m_favorite;
            this.likeCount = m_like_count;
        }
    }

    /**
     * Both helpers are created during field initialization, before onCreate runs, with this
     * activity as their context.
     */
    public final BitmapUtil preferences = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);

    public RelativeLayout loadingDialog, merchantDetailPanel, priceDetailPanel;
    public ImageView merchantPhoto, statusOpenIcon, statusClosedIcon, closeIcon, halalIcon, subscribeIcon;
    public TextView merchantNameView, addressView, distanceView, totalPriceView;
    public Button detailButton;
    public HelperListView menuListView;
    public Bitmap merchantBitmap = null;
    /**
     * orderRowsHtml and orderSummary start empty and are rebuilt only by buildOrderSummary.
     */
    public String languageCode, userId, userToken, merchantName, merchantAddress, orderRowsHtml, orderSummary;
    /**
     * orderStep starts at 0 in onCreate. While it stays 0, every row hides its quantity controls.
     */
    public int merchantId, serviceType, orderStep, totalPrice, selectedMenuCount;
    public double userLatitude, userLongitude;
    /**
     * latitude and longitude come from the stored settings. userLatitude and userLongitude are
     * only reset to 0.0 in onCreate.
     */
    public double latitude, longitude;
    /**
     * Boxed Booleans; getView reads slowConnection through auto-unboxing on every row.
     */
    public Boolean slowConnection = Boolean.FALSE, exiting = Boolean.FALSE;
    public MenuAdapter menuAdapter = null;
    public MenuItem[] menuItems;
    public int selectedIndex = 0;

    public WebView webView;

    /**
     * Sets exiting before finish so code holding this activity can see that it is closing.
     */
    @Override
    public void onBackPressed() {
        try {
            this.exiting = Boolean.TRUE;
        }
        catch(Exception ignored) {}
        ChooseMenu.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the crash handler as the process-wide default, so it receives uncaught
        // exceptions from every thread, including the loader thread started below.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        try {
            // A failure to copy is ignored, and the openDatabase calls below still run.
            this.database.copyDatabaseIfMissing();
        }
        catch(Exception ignored) {}

        Intent intent = getIntent();
        // Both extras fall back to 0 when absent.
        this.merchantId = intent.getIntExtra("id_merchant", DEFAULT_VALUE);
        this.serviceType = intent.getIntExtra("tipe_layanan", DEFAULT_VALUE);
        // AWALNYA SELALU DIMULAI DARI STEP NOL
        this.orderStep = 0;

        // Each read opens and closes the database separately rather than keeping one connection
        // across calls.
        this.database.openDatabase();
        String[] settings = this.database.getSettings();
        this.database.close();

        this.userId = settings[0];
        this.userToken = settings[1];
        // Coordinates are stored scaled by one million, so "-6200000" becomes -6.2. A non-numeric
        // value throws NumberFormatException out of onCreate.
        this.latitude = Double.parseDouble(settings[3]) / 1000000;
        this.longitude = Double.parseDouble(settings[4]) / 1000000;

        this.database.openDatabase();
        // The stored counter value is compared as a string, so only "2" selects English.
        this.languageCode = String.valueOf(this.database.getCounterValue());
        this.database.close();

        String locale_name;
        // "2" maps to "en"; every other value, including unexpected ones, maps to "in".
        if(this.languageCode.equals("2"))
            locale_name = "en";
        else
            locale_name = "in";
        // Locale and configuration are applied before setContentView so that the inflated layout
        // and later getString calls use the chosen language.
        try {
            if(!locale_name.equalsIgnoreCase("")) {
                Locale locale = new Locale(locale_name);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
            }
        }
        catch(Exception ignored) {}
        setContentView(R.layout.choose_menu_layout);

        // These are reset only after the content view exists, so the order state starts empty on
        // each creation.
        this.merchantName = "";
        this.merchantAddress = "";
        this.userLatitude = 0.0;
        this.userLongitude = 0.0;
        this.selectedMenuCount = 0;
        this.orderRowsHtml = "";
        this.orderSummary = "";
        this.totalPrice = 0;

        this.database.openDatabase();
        // Read before the loader starts, so the first getView already sees the right mode.
        this.slowConnection = this.database.isEnabled();
        this.database.close();

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.inc_header);
        TextView customHeaderTitle = (TextView) headerLayout.findViewById(R.id.TVJudul);
        customHeaderTitle.setSelected(true);
        customHeaderTitle.setText(getResources().getString(R.string.ChooseMenuHeaderJudulFood));
        // Service type 5 replaces the food title set just above with the mart title; every other
        // type keeps the food title.
        if(this.serviceType == 5)
            customHeaderTitle.setText(getResources().getString(R.string.ChooseMenuHeaderJudulMart));
        ImageButton customHeaderBackButton = (ImageButton) headerLayout.findViewById(R.id.BTBack);
        customHeaderBackButton.setVisibility(View.VISIBLE);
        customHeaderBackButton.setOnClickListener(new ActivityClickListener(this, 0));
        ImageButton customHeaderRefreshButton = (ImageButton) headerLayout.findViewById(R.id.BTRefresh);
        customHeaderRefreshButton.setVisibility(View.VISIBLE);
        customHeaderRefreshButton.setOnClickListener(new ChooseMenuClickListener(this, 0));

        this.subscribeIcon = (ImageView) findViewById(R.id.IVSubscribe);

        ImageButton favButton = (ImageButton) findViewById(R.id.IBFavClick);
        favButton.setOnClickListener(new ActivityClickListener(this, 1));

        this.detailButton = (Button) findViewById(R.id.BTDetailMerchant);
        ImageButton detailMerchantButton = (ImageButton) findViewById(R.id.IBDetailMerchant);
        detailMerchantButton.setOnClickListener(new ChooseMenuClickListener(this, 1));

        this.merchantDetailPanel = (RelativeLayout) findViewById(R.id.RLDetailMerchant);
        this.merchantPhoto = (ImageView) findViewById(R.id.IVFotoMerchant);
        this.statusClosedIcon = (ImageView) findViewById(R.id.IVStatusClose);
        this.statusOpenIcon = (ImageView) findViewById(R.id.IVStatusOpen);
        this.closeIcon = (ImageView) findViewById(R.id.IVIconClose);

        this.halalIcon = (ImageView) findViewById(R.id.IVHalal);
        this.merchantNameView = (TextView) findViewById(R.id.TVNamaMerchant);
        this.addressView = (TextView) findViewById(R.id.TVAlamat);
        this.distanceView = (TextView) findViewById(R.id.TVJarak);

        this.menuListView = (HelperListView) findViewById(R.id.LIMenu);
        this.menuListView.expanded = true;
        this.menuListView.setClickable(true);
        this.priceDetailPanel = (RelativeLayout) findViewById(R.id.RLDetailHarga);
        this.totalPriceView = (TextView) findViewById(R.id.TVTotalHarga);

        Button reviewOrderButton = (Button) findViewById(R.id.BTReviewOrder);
        reviewOrderButton.setOnClickListener(new ActivityClickListener(this, 2));
        Button submitOrderButton = (Button) findViewById(R.id.BTSelesai);
        submitOrderButton.setOnClickListener(new ChooseMenuClickListener(this, 2));

        this.loadingDialog = (RelativeLayout) findViewById(R.id.DialogLoading);
        this.loadingDialog.setOnClickListener(new ActivityClickListener(this, 3));
        // The overlay is shown before the thread starts. The loader thread starts last, after
        // every view field is bound, because it receives this activity.
        this.loadingDialog.setVisibility(View.VISIBLE);
        new Thread(new MenuLoader(this, 0)).start();

    }

    /**
     * Requires menuItems to be non-null, since the loop dereferences it. The method resets all
     * three outputs first, so repeated calls never accumulate.
     */
    public void buildOrderSummary() {

        this.orderRowsHtml = "";
        this.orderSummary = "";
        this.totalPrice = 0;
        for(MenuItem menu : this.menuItems) {
            // Items with quantity 0 or less are skipped entirely, so with no quantities set all
            // three outputs stay empty or 0.
            if(menu.quantity > 0) {
                int subtotal = menu.quantity * menu.price;
                String formattedPrice = String.format(Locale.US, "%,d", subtotal).replace(',', '.');
                // Appends one HTML table row per ordered item: quantity, name and subtotal
                // formatted with dots. For example, 2 × 15000 gives "30.000".
                this.orderRowsHtml = String.format("%s<tr><td align='center' valign='top'>%s</td><td>%s</td><td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>", this.orderRowsHtml, menu.quantity, menu.name, formattedPrice);
                this.totalPrice += subtotal;
                // Each entry is code:quantity:name:subtotal followed by "|". For example, code A1,
                // 2 × Nasi at 15000 gives "A1:2:Nasi:30000|".
                this.orderSummary = String.format("%s%s:%s:%s:%s|", this.orderSummary, menu.code, menu.quantity, menu.name, subtotal);
            }
        }

        if(!this.orderSummary.equals("")) {
            // TOTAL DITARUH DI DEPAN, PEMISAH TERAKHIR DIBUANG
            this.orderSummary = this.totalPrice+":0:0:0|"+this.orderSummary;
            this.orderSummary = this.orderSummary.substring(0, this.orderSummary.length()-1);
        }

    }

}
