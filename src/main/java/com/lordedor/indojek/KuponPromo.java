/*
 * Lists the promo coupons open to the user for one service. onCreate inflates the layout and reads
 * the service type and fare from the intent. It then reads the user id, token and language from
 * the local database, applies the locale and wires the header and overlay. The list itself is
 * loaded by KuponPromoLoadTask on a background thread into the public coupons and adapter fields.
 * CouponAdapter renders each Coupon with its thumbnail, code and a localized validity line. Back
 * returns RESULT_CANCELED to the caller.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.KuponPromoClickListener;
import app.handlers.KuponPromoLoadTask;
import app.handlers.BitmapUtil;

/**
 * Public fields carry state to the handlers and the load task, which receive this activity.
 */
@SuppressLint("SetTextI18n")
public class KuponPromo extends AppCompatActivity {
	public static final int defaultFlag;

	static {
		defaultFlag = 0;
	}

	public final BitmapUtil appHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	public String userId;
	public String userToken;
	public String languageId;

	/**
	 * Both come from intent extras with default 0 and are not read elsewhere in this class.
	 */
	public int serviceType;
	public int fare;

	public RelativeLayout loadingDialog;
	public ListView listView;

	/**
	 * Both start null and are not assigned in this class.
	 */
	public Coupon[] coupons = null;
	public CouponAdapter adapter = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// Unlike the other screens here, the layout is inflated before the database and locale
		// steps run, and no StrictMode policy is set.
		setContentView(R.layout.kupon_promo_layout);

		// A copy failure is ignored, so the settings read below still runs.
		try {
			dbHelper.copyDatabaseIfMissing();
		}
		catch (Exception ignored) {}

		Intent intent = getIntent();
		serviceType = intent.getIntExtra("tipe_layanan", 0);
		fare = intent.getIntExtra("biaya", 0);

		// settings[0] is the user id and settings[1] the token; the database is opened and closed
		// around each read.
		dbHelper.openDatabase();
		String[] settings = dbHelper.getSettings();
		dbHelper.close();

		userId = settings[0];
		userToken = settings[1];

		dbHelper.openDatabase();
		languageId = String.valueOf(dbHelper.getCounterValue());
		dbHelper.close();

		String languageLocale;
		// Only language id "2" selects English; any other value selects "in".
		if (languageId.equals("2")) languageLocale = "en"; else languageLocale = "in";

		try {
			if(!languageLocale.equalsIgnoreCase("")){
				Locale appLocale = new Locale(languageLocale);
				Locale.setDefault(appLocale);
				Configuration appConfig = new Configuration();
				appConfig.locale = appLocale;
				getBaseContext().getResources().updateConfiguration(appConfig, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception ignored) {}

		RelativeLayout headerView = findViewById(R.id.inc_header);
		TextView TVJudul = headerView.findViewById(R.id.TVJudul);
		TVJudul.setSelected(true);
		// Set after the locale update, so the title is looked up with the chosen language.
		TVJudul.setText(getResources().getString(R.string.KuponPromoHeaderJudul));

		ImageButton BTBack = headerView.findViewById(R.id.BTBack);
		BTBack.setVisibility(View.VISIBLE);
		BTBack.setOnClickListener(new KuponPromoClickListener(this, 0));

		ImageButton BTRefresh = headerView.findViewById(R.id.BTRefresh);
		BTRefresh.setVisibility(View.VISIBLE);
		// The refresh button goes through ClickDispatcher with tag 2, while back and the overlay
		// use KuponPromoClickListener.
		BTRefresh.setOnClickListener(new ClickDispatcher(this, 2));

		loadingDialog = findViewById(R.id.DialogLoading);
		loadingDialog.setOnClickListener(new KuponPromoClickListener(this, 1));

		listView = findViewById(R.id.LIKuponPromo);

		// The coupon list is fetched on a background thread and is not loaded here.
		Thread threadLoadKuponData = new Thread(new KuponPromoLoadTask(this, 0));
		threadLoadKuponData.start();
	}

	/**
	 * One coupon row: id, code and validity text are fixed; image starts null and may be filled in
	 * later.
	 */
	public static final class Coupon {
		public final String id;
		public final String code;
		public final String validity;
		public Bitmap image;

		public Coupon(String id, String code, String validity) {
			this.id = id;
			this.code = code;
			this.validity = validity;
			image = null;
		}
	}

	/**
	 * An inner class, so getView can reach the activity's resources for the validity label.
	 */
	public final class CouponAdapter extends ArrayAdapter<Coupon> {
		public final Context context;
		public final Coupon[] coupons;
		public final int layoutResourceId;

		public CouponAdapter(KuponPromo context, Coupon[] coupons) {
			super(context, R.layout.inc_row_kupon_promo, coupons);
			this.layoutResourceId = R.layout.inc_row_kupon_promo;
		    this.context = context;
		    this.coupons = coupons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
		 
			if(row == null) {
		        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		        row = inflater.inflate(layoutResourceId, parent, false);
		        
		        holder = new ViewHolder();
		        holder.thumbnail = row.findViewById(R.id.IVKuponPromo);
		        holder.codeView = row.findViewById(R.id.TVKodePromo);
		        holder.validityView = row.findViewById(R.id.TVMasaBerlaku);
		        row.setTag(holder);
		    } else {
		        holder = (ViewHolder)row.getTag();
		    }

			Coupon couponItem = coupons[position];
			// A null image clears a thumbnail left from a recycled row.
			holder.thumbnail.setImageBitmap(couponItem.image);
			holder.codeView.setText(couponItem.code);
			// Label and value are joined with " : ", so label L and validity V show as "L : V".
			holder.validityView.setText(getResources().getString(R.string.KuponPromoMasaBerlaku) + " : " + couponItem.validity);

		    return row;
		}

		public final class ViewHolder {
			public ImageView thumbnail;
			public TextView codeView;
			public TextView validityView;
		}
	}

	@Override
	public final void onBackPressed() {
		// The caller gets RESULT_CANCELED with an empty intent, so it can tell that no coupon was
		// chosen.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
