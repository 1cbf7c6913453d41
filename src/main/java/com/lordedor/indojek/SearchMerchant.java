/*
 * Shows a search screen with two tabs, merchants and menu items, each drawn in its own ListView by
 * MerchantAdapter or MenuAdapter. onCreate reads the user id, token, coordinates, connection flag
 * and language from DatabaseHelper and applies the locale. It then wires the header and tab
 * buttons to listener objects that receive this activity, and opens the merchant tab. Switching
 * tabs shows a loading layer and starts a background task thread, but only while that tab's array
 * is still null. Both adapters use the view-holder pattern, so every bind resets each view's state
 * for recycled rows.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.MerchantTask;
import app.handlers.BitmapUtil;
import app.handlers.SearchMerchantClickListener;
import app.handlers.SearchMerchantClickListener2;
import app.handlers.SearchMerchantTask;

@SuppressLint("SetTextI18n")
public class SearchMerchant extends AppCompatActivity
{
	public static final int DEFAULT_STATE;
	public final BitmapUtil controller;
	/**
	 * Opened and closed around each single read in onCreate, so no connection is held while the
	 * screen is shown.
	 */
	public final DatabaseHelper sessionStore;
	public ListView merchantList;
	public Button merchantButton;
	public Button menuButton;
	public RelativeLayout loadingLayer;
	public RelativeLayout noMerchantLayout;
	public RelativeLayout noMenuLayout;
	public ListView menuList;
	/**
	 * Taken from the tipe_layanan extra, defaulting to 4; the value 5 relabels the menu tab
	 * button.
	 */
	public int serviceType;
	public String languageCode;
	/**
	 * While null, every entry into the menu tab starts another SearchMerchantTask thread.
	 */
	public MenuItem[] menuItems;
	/**
	 * True while the merchant tab is shown; each tab method does its switch only when this says
	 * the other tab is active.
	 */
	public Boolean isMerchantTab;
	/**
	 * While null, every entry into the merchant tab starts another MerchantTask thread.
	 */
	public Merchant[] merchants;
	public MerchantAdapter merchantAdapter;
	public MenuAdapter menuAdapter;
	public double longitude;
	public String userId;
	public String userToken;
	public double latitude;
	public String keyword;
	public int loadStep;
	/**
	 * Read from isEnabled in onCreate; when true, merchant rows show a loading placeholder instead
	 * of their photo.
	 */
	public Boolean slowConnection;
	/**
	 * Set to true by onBackPressed just before finish().
	 */
	public Boolean exitRequested;

	public SearchMerchant()
	{
		this.controller = new BitmapUtil(this);
		this.sessionStore = new DatabaseHelper(this);
		this.longitude = 0.0D;
		this.slowConnection = Boolean.valueOf(false);
		this.merchants = null;
		this.merchantAdapter = null;
		this.menuAdapter = null;
		this.exitRequested = Boolean.valueOf(false);
		this.loadStep = 0;
		// Starting false lets the showMerchantTab call at the end of onCreate pass its guard;
		// starting true would leave the first tab undrawn and unloaded.
		this.isMerchantTab = Boolean.valueOf(false);
	}

	@Override
	public final void onBackPressed()
	{
		try
		{
			this.exitRequested = Boolean.valueOf(true);
		}
		catch (Exception e) {}
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Installed as the process-wide default, so uncaught exceptions on the task threads
		// started by the tab methods also reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		try
		{
			// Any failure is swallowed, and onCreate still goes on to open the database.
			this.sessionStore.copyDatabaseIfMissing();
		}
		catch (Exception e) {}
		Intent intent = getIntent();
		// Null when the extra is absent, while serviceType falls back to 4.
		this.keyword = intent.getStringExtra("kata_kunci");
		this.serviceType = intent.getIntExtra("tipe_layanan", 4);
		this.loadStep = 1;
		this.sessionStore.openDatabase();
		// Only indices 0, 1, 3 and 4 are read here.
		String[] settings = this.sessionStore.getSettings();
		this.sessionStore.close();
		this.userId = settings[0];
		this.userToken = settings[1];
		// Stored coordinates are scaled by 1,000,000
		this.latitude = (Double.parseDouble(settings[3]) / 1000000.0D);
		// For example, a stored -6175392 becomes -6.175392. A non-numeric entry throws
		// NumberFormatException and a null one NullPointerException, and neither is caught.
		this.longitude = (Double.parseDouble(settings[4]) / 1000000.0D);
		this.sessionStore.openDatabase();
		this.slowConnection = this.sessionStore.isEnabled();
		this.sessionStore.close();
		this.sessionStore.openDatabase();
		this.languageCode = String.valueOf(this.sessionStore.getCounterValue());
		this.sessionStore.close();
		// Language setting "2" selects English, anything else Indonesian
		String language;
		if (this.languageCode.equals("2")) {
			language = "en";
		} else {
			language = "in";
		}
		try
		{
			if (!language.equalsIgnoreCase(""))
			{
				// Applied before setContentView, so the inflated layout and the getString calls
				// below resolve in the chosen language; on any exception the device locale stays.
				Locale locale = new Locale(language);
				Locale.setDefault(locale);
				Configuration configuration = new Configuration();
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
			}
		}
		catch (Exception e) {}
		setContentView(R.layout.search_merchant_layout);
		View header = (RelativeLayout)findViewById(R.id.inc_header);
		TextView titleView = (TextView)header.findViewById(R.id.TVJudul);
		titleView.setSelected(true);
		titleView.setText(getResources().getString(R.string.SearchMerchantTitle));
		View backButton = (ImageButton)header.findViewById(R.id.BTBack);
		backButton.setVisibility(View.VISIBLE);
		// The same listener class serves back (0), the merchant tab (1) and the loading layer (2);
		// the integer is all that tells these instances apart.
		backButton.setOnClickListener(new SearchMerchantClickListener(this, 0));
		View refreshButton = (ImageButton)header.findViewById(R.id.BTRefresh);
		refreshButton.setVisibility(View.VISIBLE);
		// SearchMerchantClickListener2 likewise serves refresh (0) and the menu tab (1).
		refreshButton.setOnClickListener(new SearchMerchantClickListener2(this, 0));
		this.merchantList = ((ListView)findViewById(R.id.LIMerchant));
		this.merchantList.setClickable(true);
		this.menuList = ((ListView)findViewById(R.id.LIMenu));
		this.menuList.setClickable(true);
		View tabBar = (RelativeLayout)findViewById(R.id.inc_menu_search_merchant);
		this.merchantButton = ((Button)tabBar.findViewById(R.id.BTMerchant));
		this.merchantButton.setOnClickListener(new SearchMerchantClickListener(this, 1));
		this.menuButton = ((Button)tabBar.findViewById(R.id.BTMenu));
		this.menuButton.setOnClickListener(new SearchMerchantClickListener2(this, 1));
		if (this.serviceType == 5) {
			// Service type 5 only relabels the second tab as products; the list and adapter are
			// the same as for other types.
			this.menuButton.setText(getResources().getString(R.string.SearchMerchantXMLBTProduk));
		}
		this.loadingLayer = ((RelativeLayout)findViewById(R.id.DialogLoading));
		this.loadingLayer.setOnClickListener(new SearchMerchantClickListener(this, 2));
		this.noMerchantLayout = ((RelativeLayout)findViewById(R.id.RLNoDataMerchant));
		this.noMenuLayout = ((RelativeLayout)findViewById(R.id.RLNoDataMenu));
		// Opens the merchant tab, which starts the first load because merchants is still null at
		// this point.
		showMerchantTab();
	}

	/**
	 * Hides both no-data layouts on every call, even when the menu tab is already showing; the
	 * switch itself runs only when coming from the merchant tab. The active button gets #333333
	 * text and the on background, the inactive one #999999 and the off background.
	 */
	public final void showMenuTab()
	{
		this.noMerchantLayout.setVisibility(View.GONE);
		this.noMenuLayout.setVisibility(View.GONE);
		if (this.isMerchantTab.booleanValue())
		{
			this.isMerchantTab = Boolean.valueOf(false);
			this.menuList.setVisibility(View.VISIBLE);
			this.menuButton.setTextColor(Color.parseColor("#333333"));
			this.menuButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
			this.merchantList.setVisibility(View.GONE);
			this.merchantButton.setTextColor(Color.parseColor("#999999"));
			this.merchantButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
			if (this.menuItems == null)
			{
				this.loadingLayer.setVisibility(View.VISIBLE);
				// The loading layer is left visible here; this method never hides it.
				new Thread(new SearchMerchantTask(this, 0)).start();
			}
		}
	}

	/**
	 * Mirror of showMenuTab: no-data layouts are always hidden, and the switch and load run only
	 * when coming from the menu tab.
	 */
	public final void showMerchantTab()
	{
		this.noMerchantLayout.setVisibility(View.GONE);
		this.noMenuLayout.setVisibility(View.GONE);
		if (!this.isMerchantTab.booleanValue())
		{
			this.isMerchantTab = Boolean.valueOf(true);
			this.merchantList.setVisibility(View.VISIBLE);
			this.merchantButton.setTextColor(Color.parseColor("#333333"));
			this.merchantButton.setBackgroundResource(R.mipmap.bg_menu_history_on);
			this.menuList.setVisibility(View.GONE);
			this.menuButton.setTextColor(Color.parseColor("#999999"));
			this.menuButton.setBackgroundResource(R.mipmap.bg_menu_history_off);
			if (this.merchants == null)
			{
				this.loadingLayer.setVisibility(View.VISIBLE);
				// Same rule as the menu tab, keyed on merchants instead of menuItems.
				new Thread(new MerchantTask(this, 0)).start();
			}
		}
	}

	static
	{
		DEFAULT_STATE = 0;
	}

	/**
	 * This is an inner class, so its rows read slowConnection and resources from the enclosing
	 * activity.
	 */
	public final class MerchantAdapter
			extends ArrayAdapter<Merchant>
	{
		public final Context context;
		public final Merchant[] items;
		public final int layoutId;

		public MerchantAdapter(SearchMerchant activity, Merchant[] merchantItems)
		{
			super(activity, R.layout.inc_row_search_merchant, merchantItems);
			this.layoutId = R.layout.inc_row_search_merchant;
			this.context = activity;
			this.items = merchantItems;
		}

		/**
		 * A new row caches its nine views in a MerchantViewHolder stored as the view's tag, and a
		 * recycled row reads them back. Every branch below therefore sets each view explicitly, so
		 * nothing from a previously shown merchant leaks through.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			MerchantViewHolder holder;
			if (convertView == null)
			{
				convertView = ((Activity)this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
				holder = new MerchantViewHolder();
				holder.photoView = (ImageView)convertView.findViewById(R.id.IVFotoMerchant);
				holder.openStatusView = (ImageView)convertView.findViewById(R.id.IVStatusClose);
				holder.closeIconView = (ImageView)convertView.findViewById(R.id.IVIconClose);
				holder.nameView = (TextView)convertView.findViewById(R.id.TVNamaMerchant);
				holder.addressView = (TextView)convertView.findViewById(R.id.TVAlamat);
				holder.distanceView = (TextView)convertView.findViewById(R.id.TVJarak);
				holder.subscribeIconView = (ImageView)convertView.findViewById(R.id.IVSubscribe);
				holder.subscribeTextView = (TextView)convertView.findViewById(R.id.TVSubscribe);
				holder.pointsView = (TextView)convertView.findViewById(R.id.TVPoin);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MerchantViewHolder)convertView.getTag();
			}
			Merchant merchant = this.items[position];
			Bitmap photo = merchant.photo;
			if (photo != null) {
				holder.photoView.setImageBitmap(photo);
			} else {
				// Cleared rather than left alone, so a recycled row does not keep another
				// merchant's photo.
				holder.photoView.setImageDrawable(null);
			}
			if (SearchMerchant.this.slowConnection.booleanValue()) {
				// Runs after the photo assignment, so on slow connections the placeholder replaces
				// even a bitmap that is present.
				holder.photoView.setImageResource(R.mipmap.bg_loading_small);
			}
			// openStatus 0 shows both closed indicators; any other value hides them.
			if (merchant.openStatus == 0)
			{
				holder.openStatusView.setVisibility(View.VISIBLE);
				holder.closeIconView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.openStatusView.setVisibility(View.GONE);
				holder.closeIconView.setVisibility(View.GONE);
			}
			holder.nameView.setText(merchant.merchantName);
			holder.addressView.setText(merchant.merchantAddress);
			// For example, "2 km" and "Bandung" give "2 km - Bandung".
			holder.distanceView.setText(String.format("%s - %s", merchant.distanceText, merchant.city));
			if (merchant.likeCount > 0)
			{
				holder.subscribeIconView.setVisibility(View.VISIBLE);
				// subscribed 0 picks the off icon; any other value picks the on icon.
				if (merchant.subscribed == 0) {
					holder.subscribeIconView.setImageResource(R.mipmap.bt_subscribe_off);
				} else {
					holder.subscribeIconView.setImageResource(R.mipmap.bt_subscribe_on);
				}
				holder.subscribeTextView.setVisibility(View.VISIBLE);
				// For example, a likeCount of 3 shows "3 " followed by the OthersPeopleLikeThis
				// string.
				holder.subscribeTextView.setText(merchant.likeCount + " " + SearchMerchant.this.getResources().getString(R.string.OthersPeopleLikeThis));
			}
			else
			{
				holder.subscribeIconView.setVisibility(View.GONE);
				holder.subscribeTextView.setVisibility(View.GONE);
			}
			// points is a String and is shown exactly as given.
			holder.pointsView.setText(merchant.points);
			return convertView;
		}

		public final class MerchantViewHolder
		{
			public ImageView photoView;
			public ImageView openStatusView;
			public ImageView closeIconView;
			public TextView nameView;
			public TextView addressView;
			public TextView distanceView;
			public ImageView subscribeIconView;
			public TextView subscribeTextView;
			public TextView pointsView;
		}
	}

	public final class MenuAdapter
			extends ArrayAdapter<MenuItem>
	{
		public final Context context;
		public final MenuItem[] items;
		public final int layoutId;

		public MenuAdapter(SearchMerchant activity, MenuItem[] menuItems)
		{
			super(activity, R.layout.inc_row_search_menu, menuItems);
			this.layoutId = R.layout.inc_row_search_menu;
			this.context = activity;
			this.items = menuItems;
		}

		/**
		 * Same holder scheme as MerchantAdapter, with eight cached views in a MenuViewHolder.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			MenuViewHolder holder;
			if (convertView == null)
			{
				convertView = ((Activity)this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
				holder = new MenuViewHolder();
				holder.photoView = (ImageView)convertView.findViewById(R.id.IVFotoMenu);
				holder.frameView = (ImageView)convertView.findViewById(R.id.IVFrame);
				holder.menuTitle = (TextView)convertView.findViewById(R.id.TVNamaMerchant);
				holder.merchantNameView = (TextView)convertView.findViewById(R.id.TVNama);
				holder.addressView = (TextView)convertView.findViewById(R.id.TVHarga);
				holder.itemNameView = (TextView)convertView.findViewById(R.id.TVDeskripsi);
				holder.subscribeIconView = (ImageView)convertView.findViewById(R.id.IVSubscribe);
				holder.subscribeTextView = (TextView)convertView.findViewById(R.id.TVSubscribe);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MenuViewHolder)convertView.getTag();
			}
			MenuItem item = this.items[position];
			// The title view shows the merchant name, and the view held as merchantNameView shows
			// the item name.
			holder.menuTitle.setText(item.merchantName);
			holder.merchantNameView.setText(item.itemName);
			// Price with '.' as the thousands separator
			holder.addressView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.valueOf(item.price)).replace(',', '.')));
			holder.itemNameView.setText(item.description);
			Bitmap photo = item.photo;
			// With no photo, both the picture and its frame are hidden, so the row has no empty
			// image area.
			if (photo != null)
			{
				holder.photoView.setImageBitmap(photo);
				holder.photoView.setVisibility(View.VISIBLE);
				holder.frameView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.photoView.setVisibility(View.GONE);
				holder.frameView.setVisibility(View.GONE);
			}
			if (item.likeCount > 0)
			{
				holder.subscribeIconView.setVisibility(View.VISIBLE);
				holder.subscribeTextView.setText(item.likeCount + " " + SearchMerchant.this.getResources().getString(R.string.OthersPeopleLikeThis));
			}
			else
			{
				holder.subscribeIconView.setVisibility(View.GONE);
				// The text view stays visible; clearing it keeps a recycled row from showing
				// another item's like count.
				holder.subscribeTextView.setText("");
			}
			return convertView;
		}

		public final class MenuViewHolder
		{
			public TextView menuTitle;
			public TextView merchantNameView;
			public TextView addressView;
			public TextView itemNameView;
			public ImageView photoView;
			public ImageView frameView;
			public ImageView subscribeIconView;
			public TextView subscribeTextView;
		}
	}

	/**
	 * Data for one merchant row. Only photo is mutable; it starts null, which MerchantAdapter
	 * shows as an empty image.
	 */
	public static final class Merchant
	{
		public final String merchantId;
		public final String merchantName;
		public final String merchantAddress;
		public final int openStatus;
		public final String city;
		public final String distanceText;
		public final int ownerId;
		public final int subscribed;
		public final int likeCount;
		public final String points;
		public Bitmap photo;

		public Merchant(String merchantId, String merchantName, String merchantAddress, int openStatus, String city, String distanceText, int ownerId, int subscribed, int likeCount, String points)
		{
			this.merchantId = merchantId;
			this.merchantName = merchantName;
			this.merchantAddress = merchantAddress;
			this.openStatus = openStatus;
			this.city = city;
			this.distanceText = distanceText;
			this.photo = null;
			this.ownerId = ownerId;
			this.subscribed = subscribed;
			this.likeCount = likeCount;
			this.points = points;
		}
	}

	/**
	 * Data for one menu row. price is a whole number that MenuAdapter formats with grouping, and a
	 * null photo hides the picture and its frame.
	 */
	public static final class MenuItem
	{
		public final String menuId;
		public final String merchantName;
		public final String merchantAddress;
		public final String itemName;
		public final String description;
		public final int price;
		public final int merchantId;
		public final int likeCount;
		public Bitmap photo;

		public MenuItem(String menuId, String merchantName, String merchantAddress, String itemName, String description, int price, int merchantId, int likeCount)
		{
			this.menuId = menuId;
			this.merchantName = merchantName;
			this.merchantAddress = merchantAddress;
			this.itemName = itemName;
			this.description = description;
			this.price = price;
			this.photo = null;
			this.merchantId = merchantId;
			this.likeCount = likeCount;
		}
	}
}
