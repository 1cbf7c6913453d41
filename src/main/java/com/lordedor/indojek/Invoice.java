/*
 * Shows the invoice for one transaction, with driver details, a rating and review form, and the
 * fare breakdown. onCreate takes the transaction id from the intent and reads the user id, token
 * and language from the local database. It applies the locale, binds the header, review and price
 * views to public fields, shows a loading overlay and starts InvoiceLoader on a background thread.
 * Back, whether from the device or from the handler wired to the header button, leads to
 * returnToHome. That method opens Home only when this screen is the root of its task, then
 * finishes.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.InvoiceClickListener;
import app.handlers.InvoiceLoader;
import app.handlers.InvoiceReviewClickListener;
import app.handlers.BitmapUtil;

/**
 * The public view fields and state are shared with the click and loader handlers, which receive
 * this activity.
 */
@SuppressLint("SetTextI18n")
public class Invoice extends AppCompatActivity {
	public static final int defaultFlag;

	static {
		defaultFlag = 0;
	}

	public final BitmapUtil appHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	public String transactionId;
	public String userId;
	public String userToken;
	public String languageId;
	public String pendingMessage;
	public String errorText;

	/**
	 * Starts null and is not assigned in this class.
	 */
	public Bitmap photoBitmap = null;
	public ImageView driverPhoto;
	public TextView driverName;
	public ImageView subscribeButton;
	public RatingBar ratingBar;
	public EditText reviewInput;
	public TextView serviceView;
	public TextView distanceView;
	public TextView priceView;
	public TextView goodsPriceView;
	public TextView promoView;
	public TextView totalView;

	public RelativeLayout loadingDialog;

	public int reviewScore;
	/**
	 * Set to true by returnToHome just before the activity finishes.
	 */
	public Boolean isFinished = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Keeps the keyboard hidden when the screen opens, even though it holds a review text
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setBackgroundDrawableResource(R.mipmap.bg_full);

		try {
			dbHelper.copyDatabaseIfMissing();
		}
		catch (Exception ignored) {}

		// May be null when the extra is missing; it fills the header title's format argument.
		transactionId = getIntent().getStringExtra("id_transaksi");

		dbHelper.openDatabase();
		String[] settings = dbHelper.getSettings();
		dbHelper.close();

		userId = settings[0];
		userToken = settings[1];
		pendingMessage = "";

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
		// Set after the locale change so the inflated layout uses the chosen language.
		setContentView(R.layout.invoice_layout);

		// Both are reset each time the screen is created; reviewScore stays 0 until something else
		// sets it.
		errorText = "";
		reviewScore = 0;

		RelativeLayout headerView = findViewById(R.id.inc_header);
		TextView titleView = headerView.findViewById(R.id.TVJudul);
		// A TextView scrolls a marquee title only while selected, so this lets a long invoice
		// title move.
		titleView.setSelected(true);
		titleView.setText(getResources().getString(R.string.InvoiceHeaderJudul, transactionId));

		ImageButton backButton = headerView.findViewById(R.id.BTBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new InvoiceClickListener(this, 0));

		ImageButton refreshButton = headerView.findViewById(R.id.BTRefresh);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new InvoiceReviewClickListener(this, 0));

		driverPhoto = findViewById(R.id.IVFotoDriver);
		driverName = findViewById(R.id.TVNamaDriver);

		subscribeButton = findViewById(R.id.IVSubscribe);
		subscribeButton.setOnClickListener(new InvoiceClickListener(this, 1));

		ratingBar = findViewById(R.id.RBRatingDriver);
		reviewInput = findViewById(R.id.ETReviewDriver);

		Button submitButton = findViewById(R.id.BTKirim);
		submitButton.setOnClickListener(new InvoiceReviewClickListener(this, 1));

		serviceView = findViewById(R.id.TVLayanan);
		distanceView = findViewById(R.id.TVDistance);
		priceView = findViewById(R.id.TVPrice);
		goodsPriceView = findViewById(R.id.TVHargaBarang);
		promoView = findViewById(R.id.TVNilaiPromo);

		TextView priceDetailView = findViewById(R.id.TVLihatDetail);
		priceDetailView.setOnClickListener(new InvoiceClickListener(this, 2));

		totalView = findViewById(R.id.TVTotal);

		loadingDialog = findViewById(R.id.DialogLoading);
		loadingDialog.setOnClickListener(new InvoiceReviewClickListener(this, 2));
		// The overlay is shown before the loader thread starts, so the empty fields are covered
		// while data loads.
		loadingDialog.setVisibility(View.VISIBLE);

		Thread threadLoadInvoice = new Thread(new InvoiceLoader(this, 0));
		threadLoadInvoice.start();
	}

	@Override
	public final void onBackPressed() {
		returnToHome();
	}

	/**
	 * Marks the screen as finished. If this activity is the only one in its task, it starts Home
	 * first so the app does not close, then finishes in either case.
	 */
	public final void returnToHome() {
		try {
			isFinished = true;
		} catch (Exception ignored) {}

		Intent intent;

		if (isTaskRoot()) {
			intent = new Intent(this, Home.class);
			startActivity(intent);
		}

		finish();
	}
}
