/*
 * Shows a form for saving a named place, together with the list of places already stored. onCreate
 * makes sure the entry table exists and applies the language setting. It then reads the last known
 * coordinates from settings, resets the saved* fields and attaches listeners to the header,
 * location field and save button before calling loadLocations. loadLocations reads recent
 * non-empty entries, strips unwanted characters and shows them through LocationAdapter, whose rows
 * each carry a delete icon. Results from a launched activity come back through
 * locationPickerLauncher to ActivityCallbackListener.
 */
package com.lordedor.indojek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.ActivityCallbackListener;
import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.SavedLocationClickListener;
import app.handlers.ViewClickRouter;

public class SavedLocation extends AppCompatActivity {

	// constant
	public final static int DEFAULT_VALUE = 0;

	// set up location
	public double longitude = 0, latitude = 0;
	/**
	 * Rebuilt by each loadLocations call that finds entries; LocationAdapter reads this same array
	 * by row position.
	 */
	public LocationItem[] locations;
	public String savedName, savedAddress, savedNote, savedDetail;

	public ListView locationList;
	public TextView emptyText;
	public EditText detailInput;
	public EditText nameInput;
	public EditText locationInput;

	public final DatabaseHelper dbHelper = new DatabaseHelper(this);
	/**
	 * Registered during field initialization, which meets the AndroidX rule that result launchers
	 * be registered before the activity is started.
	 */
	public final ActivityResultLauncher<Intent> locationPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityCallbackListener(this,3));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// StrictMode: permit all
		StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().permitAll().build() );
		// Keeps the soft keyboard closed when the screen opens, even though the form has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Database setup
		try {
			this.dbHelper.copyDatabaseIfMissing();}catch(Exception ex){}

		// 0 --- create table
		this.dbHelper.openDatabase();
		// Runs before any other database work here, so that loadLocations later queries a table
		// that exists.
		this.dbHelper.createEntryTable();
		this.dbHelper.close();
		// 1 --- set language
		this.dbHelper.openDatabase();
		final String temp = String.valueOf(this.dbHelper.getCounterValue());
		this.dbHelper.close();
		String lang = "in";
		if(temp.equals("2"))
		{
			lang = "en";
		}
		try
		{
			if(!lang.equalsIgnoreCase(""))
			{
				// setup language
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				// change lang
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}
		}
		catch(Exception ex){}
		setContentView(R.layout.saved_location_layout);
		// 2 --- get last location
		this.dbHelper.openDatabase();
		final String[] settings = this.dbHelper.getSettings();
		this.dbHelper.close();
		// Settings hold coordinates as integers scaled by one million, so "-6175392" becomes
		// -6.175392. A non-numeric value throws here, and this line catches nothing.
		this.latitude = Double.parseDouble(settings[3]) / 1E6;
		this.longitude = Double.parseDouble(settings[4]) / 1E6;
		// default values
		this.savedName = "";
		this.savedAddress = "";
		this.savedDetail = "";
		this.savedNote = "";
		// 3 --- setup header
		final RelativeLayout TLHeader = (RelativeLayout)findViewById(R.id.inc_header);
		// title
		final TextView TVTitle = TLHeader.findViewById(R.id.TVJudul);
		TVTitle.setText(this.getResources().getString(R.string.SavedLocationTitle));
		// change back function
		final ImageButton back = TLHeader.findViewById(R.id.BTBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new SavedLocationClickListener(this,0));
		// form
		this.nameInput = (EditText)findViewById(R.id.ETName);
		this.locationInput = (EditText)findViewById(R.id.ETLocation);
		this.locationInput.setOnClickListener(new ClickDispatcher(this,6));
		this.detailInput = (EditText)findViewById(R.id.ETDetailLocation);
		// 6 --- location empty
		this.emptyText = (TextView)findViewById(R.id.TVLocationKosong);
		// save button
		final Button BTBook = findViewById(R.id.BTSave);
		BTBook.setOnClickListener(new SavedLocationClickListener(this,1));
		// location list
		this.locationList = (ListView)findViewById(R.id.LILocation);
		// load data local storage
		this.loadLocations();
	}


	/**
	 * Immutable name/address pair for one stored place, holding text already cleaned by
	 * loadLocations.
	 */
	public static final class LocationItem {
		public final String name, address;
		public LocationItem(final String name, final String address) {
			this.name = name;
			this.address = address;
		}
	}
	
	/**
	 * Clears the adapter first, then rebuilds locations from the database rows, reading column 0
	 * as the name and column 1 as the address. A null result clears the list and shows the empty
	 * text, and a non-empty result hides it. An exception while reading or cleaning rows, such as
	 * a null column, is swallowed before the new adapter is set, leaving the list cleared.
	 */
	public final void loadLocations() {
		try
		{
			// clear list
			this.locationList.setAdapter(null);
			// pick locations
			this.dbHelper.openDatabase();
			final String[][] storeList = dbHelper.getRecentNonEmptyEntries();
			this.dbHelper.close();
			if(storeList != null)
			{
				if(storeList.length >= 1)
				{
					// size the locations array
					this.locations = new LocationItem[storeList.length];
					for (int i = 0; i < storeList.length; i++) {
						String tempName = storeList[i][0];
						tempName = tempName.replaceAll("'", "");
						// Names keep only ASCII letters, digits, spaces and commas, so "Home #2
						// (main)" becomes "Home 2 main".
						tempName = tempName.replaceAll("[^A-Za-z0-9 ,]", "");
						String tempAddress = storeList[i][1];
						tempAddress = tempAddress.replaceAll("'", "");
						// Addresses also keep parentheses, so "Jl. Merdeka No.5 (Blok A)" becomes
						// "Jl Merdeka No5 (Blok A)".
						tempAddress = tempAddress.replaceAll("[^A-Za-z0-9() ,]", "");
						locations[i] = new LocationItem(tempName,tempAddress);
					}
					final LocationAdapter adapter = new LocationAdapter(
							this, locations);
					this.locationList.setAdapter(adapter);
					this.emptyText.setVisibility(View.GONE);
				}
			}
			else{
				// erase existing list
				this.locationList.setAdapter(null);
				this.emptyText.setVisibility(View.VISIBLE);
			}
		}
		catch(final Exception ex){}
	}
	
	/**
	 * getView builds every row from layoutId, so rows never come from the layout passed to the
	 * superclass. The context must be an Activity, because getView casts it to one to get an
	 * inflater.
	 */
	public final class LocationAdapter extends ArrayAdapter<LocationItem> {
		public final static int DEFAULT_VALUE = 0;

		public final Context context;
		public final LocationItem[] items;
		public final int layoutId =  R.layout.inc_row_favorite_location;
		public LocationAdapter(final Context context, final LocationItem[] items) {
			super(context, R.layout.inc_row_history_location, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder;

			if (rowView == null) {
				// Inflated with attachToRoot false because the ListView attaches the row itself.
				rowView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
				// create the view holder
				final ViewClickRouter deleteListener = new ViewClickRouter(this,10);
				// set object
				holder = new ViewHolder();
				holder.nameView = rowView.findViewById(R.id.TVNama);
				holder.addressView = rowView.findViewById(R.id.TVAlamat);
				holder.deleteView = rowView.findViewById(R.id.IVHapus);
				holder.deleteView.setOnClickListener(deleteListener);
				// The holder is stored as the delete icon's tag, so a click listener that receives
				// only the clicked view can still reach that row's views.
				holder.deleteView.setTag(holder);
				rowView.setTag(holder);
			} else {
				// A recycled row already has its holder and delete listener; only the texts below
				// are rebound for the new position.
				holder = (ViewHolder) rowView.getTag();
			}
			// load views and populate
			final LocationItem item = this.items[position];
			// show name
			holder.nameView.setText(item.name);
			// show address
			holder.addressView.setText(item.address);
			return rowView;
		}

		/**
		 * Caches a row's child views so that recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public TextView nameView;
			public TextView addressView;
			public ImageView deleteView;
		}
	}
}
