/*
 * Lists merchants for one service type and lets the user search them. onCreate reads the service
 * type, category id and optional keyword from the Intent, and the slow-connection flag, settings
 * and language from DatabaseHelper. It then applies the locale and wires the header, search field,
 * search button, show-more link and overlay to listener objects built around this activity. As its
 * last step, onCreate calls exactly one of submitSearch or refreshMerchants. MerchantAdapter
 * renders the merchants array and reads slowConnection from the enclosing activity on every row.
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.ChooseMerchantEditorActionListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.MerchantClickListener;
import app.handlers.MerchantClickListener2;
import app.handlers.MerchantSearchWatcher;
import app.handlers.BitmapUtil;

/**
 * Merchant list for one service type. It either forwards a passed-in keyword to SearchMerchant or
 * loads the list through b_2.
 */
@SuppressLint("SetTextI18n")
public class ChooseMerchant extends AppCompatActivity {

    /**
     * Inner rather than static so that getView can read the activity's slowConnection and
     * resources. Rows are taken straight from the merchants array by position.
     */
    public final class MerchantAdapter extends ArrayAdapter<Merchant> {

        public final int layoutId = R.layout.inc_row_merchant;
        public final Context context;
        public final Merchant[] merchants;

        public MerchantAdapter(ChooseMerchant c, Merchant[] o) {
            super(c, R.layout.inc_row_merchant, o);
            this.context = c;
            this.merchants = o;
        }

        /**
         * Caches one row's child views. The holder is stored as the row's tag and read back when
         * the row is recycled.
         */
        public final class MerchantViewHolder {
            public RelativeLayout rowContainer;
            public ImageView photo, closedIcon, closeIcon, subscribeIcon, halalIcon;
            public TextView nameView, addressView, distanceView, subscribeText, pointsView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            MerchantViewHolder itemHolder;

            // Views are inflated and looked up only for a new row. Every visibility and image
            // below is set on each call so that recycled rows never show a previous merchant's
            // state.
            if(convertView == null) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                itemView = inflater.inflate(layoutId, parent, false);

                itemHolder = new MerchantViewHolder();
                itemHolder.rowContainer = (RelativeLayout) itemView.findViewById(R.id.RLContainer);
                itemHolder.photo = (ImageView) itemView.findViewById(R.id.IVFotoMerchant);
                itemHolder.closedIcon = (ImageView) itemView.findViewById(R.id.IVStatusClose);
                itemHolder.closeIcon = (ImageView) itemView.findViewById(R.id.IVIconClose);
                itemHolder.nameView = (TextView) itemView.findViewById(R.id.TVNamaMerchant);
                itemHolder.addressView = (TextView) itemView.findViewById(R.id.TVAlamat);
                itemHolder.distanceView = (TextView) itemView.findViewById(R.id.TVJarak);
                itemHolder.subscribeIcon = (ImageView) itemView.findViewById(R.id.IVSubscribe);
                itemHolder.subscribeText = (TextView) itemView.findViewById(R.id.TVSubscribe);
                itemHolder.pointsView = (TextView) itemView.findViewById(R.id.TVPoin);
                itemHolder.halalIcon = (ImageView) itemView.findViewById(R.id.IVHalal);

                itemView.setTag(itemHolder);

            }
            else {
                itemHolder = (MerchantViewHolder) itemView.getTag();
            }

            Merchant itemData = merchants[position];
            // rowVisible starts at 0 in the Merchant constructor, so a row stays hidden until that
            // field is set to another value.
            if(itemData.rowVisible == 0)
                itemHolder.rowContainer.setVisibility(View.GONE);
            else
                itemHolder.rowContainer.setVisibility(View.VISIBLE);

            if(itemData.photo != null)
                itemHolder.photo.setImageBitmap(itemData.photo);
            else
                itemHolder.photo.setImageResource(R.mipmap.bg_loading_small);

            // When slowConnection is true, the loading placeholder overwrites any bitmap set just
            // above.
            if(ChooseMerchant.this.slowConnection)
                itemHolder.photo.setImageResource(R.mipmap.bg_loading_small);

            // Status 0 shows both closed indicators; any other value hides them.
            if(itemData.openStatus == 0) {
                itemHolder.closedIcon.setVisibility(View.VISIBLE);
                itemHolder.closeIcon.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.closedIcon.setVisibility(View.GONE);
                itemHolder.closeIcon.setVisibility(View.GONE);
            }
            itemHolder.nameView.setText(itemData.name);
            itemHolder.addressView.setText(itemData.address);
            // Distance and delivery time are joined by " - " as given, with no formatting applied.
            itemHolder.distanceView.setText(String.format("%s - %s", itemData.distance, itemData.deliveryTime));
            // Unlike the menu rows, both the subscribe icon and its text are hidden entirely when
            // likeCount is 0 or less. The on/off icon is chosen only when likes exist.
            if(itemData.likeCount > 0) {
                itemHolder.subscribeIcon.setVisibility(View.VISIBLE);
                if(itemData.subscribed == 0)
                    itemHolder.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_off);
                else
                    itemHolder.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_on);
                itemHolder.subscribeText.setVisibility(View.VISIBLE);
                itemHolder.subscribeText.setText(itemData.likeCount+" "+getResources().getString(R.string.OthersPeopleLikeThis));
            }
            else {
                itemHolder.subscribeIcon.setVisibility(View.GONE);
                itemHolder.subscribeText.setVisibility(View.GONE);
            }
            itemHolder.pointsView.setText(itemData.pointsText);
            // This is a substring test, so tags must be non-null, and any tag string containing
            // that sequence shows the icon.
            if(itemData.tags.contains("65000"))
                itemHolder.halalIcon.setVisibility(View.VISIBLE);
            else
                itemHolder.halalIcon.setVisibility(View.GONE);

            return itemView;
        }
    }

    public static final int DEFAULT_SERVICE_TYPE = 0;

    /**
     * Holds one merchant row. Most fields are fixed at construction. distance, description, photo
     * and rowVisible stay writable for later updates. latitude and longitude are boxed Doubles and
     * may be null.
     */
    public static final class Merchant {
        public final String id, name, address, deliveryTime, tags, pointsText;
        public String distance, description;
        public final Double latitude, longitude;
        public final int openStatus, categoryId, subscribed, likeCount;
        public Bitmap photo;
        public int rowVisible;
        /**
         * photo always starts null and rowVisible always starts 0, whatever the caller passes.
         */
        public Merchant(String m_id, String m_name, String m_address, int m_status, String m_deliveryTime, String m_distance, String m_description,
                 int m_category_id, Double m_latitude, Double m_longitude, int m_subscribe, int m_like_count, String m_points_text, String m_tags) {
            this.id = m_id;
            this.name = m_name;
            this.address = m_address;
            this.openStatus = m_status;
            this.deliveryTime = m_deliveryTime;
            this.distance = m_distance;
            this.description = m_description;
            this.photo = null;
            this.categoryId = m_category_id;
            this.latitude = m_latitude;
            this.longitude = m_longitude;
            this.rowVisible = 0;
            this.subscribed = m_subscribe;
            this.likeCount = m_like_count;
            this.pointsText = m_points_text;
            this.tags = m_tags;
        }
    }

    public final BitmapUtil preferences = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);

    public int serviceType, currentPage, categoryId;
    public double latitude, longitude;
    public ImageButton searchButton;
    public String languageCode, userId, userToken, keyword;
    public EditText searchField;
    public RelativeLayout loadingDialog, showMorePanel;
    public HelperListView merchantListView;
    public Merchant[] merchants = null;
    public MerchantAdapter merchantAdapter = null;
    /**
     * Boxed Booleans; navigatingToSearch is set both when leaving for a search and when pressing
     * back.
     */
    public Boolean slowConnection = Boolean.FALSE, navigatingToSearch = Boolean.FALSE;

    /**
     * Reads the keyword from the search field rather than the keyword field, so callers must put
     * any text into the field first.
     */
    public void submitSearch() {

        this.keyword = this.searchField.getText().toString();

        // Needs at least three characters. "ab" only shows a toast and stays on this screen, while
        // "abc" opens SearchMerchant with the service type and keyword.
        if (this.keyword.length()>=3) {
            try {
                this.navigatingToSearch = Boolean.TRUE;
            }
            catch(Exception ignored) {}
            // Clearing the field fires the MerchantSearchWatcher added in onCreate, as any setText
            // on a watched EditText does.
            this.searchField.setText("");
            Intent intent = new Intent(ChooseMerchant.this, SearchMerchant.class);
            intent.putExtra("tipe_layanan", this.serviceType);
            intent.putExtra("kata_kunci", this.keyword);
            ChooseMerchant.this.startActivity(intent);
        }
        else
            Toast.makeText(ChooseMerchant.this, getResources().getString(R.string.ErrKeywordLessThan3Char), Toast.LENGTH_SHORT).show();

    }

    /**
     * Resets the search box and icon, shows the overlay, then starts b_2. Any exception
     * is ignored, which can leave the overlay showing with no loader running.
     */
    public void refreshMerchants() {

        try {
            this.searchField.setText("");
            this.searchButton.setImageResource(R.drawable.ic_et_search);
            // Converts 12 dp to pixels, rounding to the nearest value: at density 2.0 this gives
            // 24.5, truncated to 24.
            int ip = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
            this.searchButton.setPadding(ip, ip, ip, ip);
            this.loadingDialog.setVisibility(View.VISIBLE);
            // b_2 is given this activity and the value 7, and runs on its own thread.
            new Thread(new b_2(this, 7)).start();
        }
        catch(Exception ignored) {}

    }

    @Override
    public void onBackPressed() {

        try {
            this.navigatingToSearch = Boolean.TRUE;
        }
        catch(Exception ignored) {}
        ChooseMerchant.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            this.database.copyDatabaseIfMissing();
        }
        catch(Exception ignored) {}

        Intent intent = getIntent();
        this.serviceType = intent.getIntExtra("tipe_layanan", DEFAULT_SERVICE_TYPE);
        this.categoryId = intent.getIntExtra("id_category", 0);
        // A missing extra becomes "", which selects refreshMerchants at the end of onCreate.
        this.keyword = intent.hasExtra("kata_kunci") ? intent.getStringExtra("kata_kunci") : "";

        this.database.openDatabase();
        // slowConnection must be read before the adapter exists, because getView checks it on every
        // row.
        this.slowConnection = this.database.isEnabled();
        this.database.close();

        this.database.openDatabase();
        String[] settings = this.database.getSettings();
        this.database.close();

        this.userId = settings[0];
        this.userToken = settings[1];
        // Coordinates are stored scaled by one million, so "106800000" becomes 106.8. A
        // non-numeric value throws out of onCreate.
        this.latitude = Double.parseDouble(settings[3]) / 1000000;
        this.longitude = Double.parseDouble(settings[4]) / 1000000;

        this.database.openDatabase();
        this.languageCode = String.valueOf(this.database.getCounterValue());
        this.database.close();

        String locale_name;

        // Only "2" selects English; every other stored value maps to "in".
        if(this.languageCode.equals("2"))
            locale_name = "en";
        else
            locale_name = "in";
        // The locale is applied before setContentView so that the layout and getString calls use
        // the chosen language.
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
        setContentView(R.layout.choose_merchant_layout);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.inc_header);
        TextView customHeaderTitle = (TextView) headerLayout.findViewById(R.id.TVJudul);
        customHeaderTitle.setSelected(true);
        customHeaderTitle.setText(getResources().getString(R.string.ChooseMerchantHeaderJudul));
        ImageButton customHeaderBackButton = (ImageButton) headerLayout.findViewById(R.id.BTBack);
        customHeaderBackButton.setVisibility(View.VISIBLE);
        customHeaderBackButton.setOnClickListener(new MerchantClickListener(this, 0));
        ImageButton customHeaderRefreshButton = (ImageButton) headerLayout.findViewById(R.id.BTRefresh);
        customHeaderRefreshButton.setVisibility(View.VISIBLE);
        customHeaderRefreshButton.setOnClickListener(new MerchantClickListener2(this, 0));

        this.searchField = (EditText) findViewById(R.id.ETSearchMerchant);
        this.searchField.addTextChangedListener(new MerchantSearchWatcher(this));
        this.searchField.setOnEditorActionListener(new ChooseMerchantEditorActionListener(this));
        this.searchButton = (ImageButton) findViewById(R.id.IBDoSearchMerchant);
        this.searchButton.setOnClickListener(new MerchantClickListener2(this, 1));

        this.merchantListView = (HelperListView) findViewById(R.id.LIMerchant);
        this.merchantListView.expanded = true;
        this.merchantListView.setClickable(true);

        this.showMorePanel = (RelativeLayout) findViewById(R.id.RLShowMore);
        TextView showMoreButton = (TextView) findViewById(R.id.TVShowMore);
        showMoreButton.setOnClickListener(new MerchantClickListener(this, 1));

        this.loadingDialog = (RelativeLayout) findViewById(R.id.DialogLoading);
        // The overlay gets its own click listener, which receives the taps while it covers the
        // list.
        this.loadingDialog.setOnClickListener(new MerchantClickListener2(this, 2));

        // The keyword is written into the field first because submitSearch reads from it. That
        // setText also fires the watcher. A keyword of one or two characters only produces the
        // toast, and refreshMerchants is not called, so no list load starts.
        if(!this.keyword.equals("")) {
            this.searchField.setText(this.keyword);
            this.submitSearch();
        }
        else
            this.refreshMerchants();

    }
}
