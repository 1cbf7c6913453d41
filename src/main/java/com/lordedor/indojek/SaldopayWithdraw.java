/*
 * Shows the withdrawal form. onCreate reads the user id, token and language setting from the local
 * database, switches the locale, inflates the form, loads an instruction page, attaches click
 * listeners, preselects the first bank option and starts a background thread. submitWithdraw
 * copies the amount, account number and password into fields and validates them. Only when every
 * check passes does it show the loading overlay and start a second thread. That state lives in
 * public fields, so the threads and listeners can read it. The device back key opens
 * SaldopayMutasi.
 */
package com.lordedor.indojek;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.activity.g_2;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.BitmapUtil;
import app.handlers.SaldopayWithdrawClickListener;
import app.handlers.WithdrawClickListener;
import app.handlers.WithdrawWebClient;

public class SaldopayWithdraw extends AppCompatActivity {

	// constant
	public final static int DEFAULT_VALUE = 0;
	// variable
	public String userId, userToken;

	public int pendingCount = 0;
	/**
	 * maxNominal starts at 0. While it stays 0, submitWithdraw rejects every amount, because an
	 * accepted amount must also be at least 10000.
	 */
	public int maxNominal = 0, nominal = 0, fee = 0;
	public String languageCode;
	public String accountNumber = "", withdrawPassword = "";

	public TextView saldoText;
	public EditText nominalInput;
	public EditText accountInput;
	public EditText passwordInput;
	public EditText bankTypeInput;
	public RelativeLayout loadingDialog;
	public ImageButton showPasswordButton;
	public WebView infoWebView;

	public final BitmapUtil apiHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {	    	
		super.onCreate(savedInstanceState);		

		// Replaces the process-wide default uncaught-exception handler, so failures on the threads
		// started later also reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// StrictMode: permit all
		StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().permitAll().build() );

		// Database setup
		try {
			this.dbHelper.copyDatabaseIfMissing();}catch(Exception ex){}
		// 1 --- get user info
		this.dbHelper.openDatabase();
		final String[] settings = dbHelper.getSettings();
		this.dbHelper.close();
		this.userId = settings[0];
		// Index 0 of the settings row is read as the user id and index 1 as the token.
		this.userToken = settings[1];
		// 2 --- set language
		this.dbHelper.openDatabase();
		// Kept in a field so code outside onCreate can read the raw setting; 2 selects English and
		// any other value Indonesian ("in").
		this.languageCode = String.valueOf(dbHelper.getCounterValue());
		this.dbHelper.close();		
		// 2 --- set language
		String lang = "in";
		if(this.languageCode.equals("2"))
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
		// Inflated after the locale change so the title and other strings resolve in the chosen
		// language.
		setContentView(R.layout.saldopay_withdraw_layout);
		// 3 --- setup header
		final RelativeLayout TLHeader = (RelativeLayout)findViewById(R.id.inc_header);
		// title
		final TextView TVTitle = TLHeader.findViewById(R.id.TVJudul);
		TVTitle.setSelected(true);
		TVTitle.setText(getResources().getString(R.string.WithdrawJudul));
		// change back function
		final ImageButton back = TLHeader.findViewById(R.id.BTBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new SaldopayWithdrawClickListener(this,0));
		// 5 --- instruction info
		this.infoWebView = (WebView)findViewById(R.id.WVInfoCaraWithdraw);
		this.infoWebView.getSettings().setJavaScriptEnabled(true);
		this.infoWebView.getSettings().setDomStorageEnabled(true);
		this.infoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.infoWebView.setWebChromeClient(new WebChromeClient());
		this.infoWebView.setWebViewClient(new WithdrawWebClient(SaldopayWithdraw.this));
		this.infoWebView.loadUrl("https://www.app-host.example/cara_withdraw_saldopay.html");
		// 5 --- saldo info
		this.saldoText = (TextView)findViewById(R.id.TVSaldoAvailable);
		// 6 --- nominal withdraw
		this.nominalInput = (EditText)findViewById(R.id.ETNominal);		
		// 7 --- bank type
		this.bankTypeInput = (EditText)findViewById(R.id.ETTipeBank);
		this.bankTypeInput.setOnClickListener(new WithdrawClickListener(this,0));
		// 7 --- account number
		this.accountInput = (EditText)findViewById(R.id.ETRekening);
		// 7 --- password
		this.passwordInput = (EditText)findViewById(R.id.ETPassword);
		// 7 --- show password
		this.showPasswordButton = (ImageButton)findViewById(R.id.IBShowPassword);
		this.showPasswordButton.setOnClickListener(new SaldopayWithdrawClickListener(this,1));
		// 8 --- button withdraw
		final Button BTWithdraw = (Button)findViewById(R.id.BTWithdrawNow);
		BTWithdraw.setOnClickListener(new WithdrawClickListener(this,1));
		// 9 --- loading dialog
		this.loadingDialog = (RelativeLayout)findViewById(R.id.DialogLoading);
		// Setting a listener makes the overlay clickable, so while visible it takes taps on the
		// area it covers.
		this.loadingDialog.setOnClickListener(new SaldopayWithdrawClickListener(this,2));
		// 10 --- bank account option
		final String[] items = getResources().getStringArray(R.array.ArrayOpsiBank);
		// Preselects the first entry of ArrayOpsiBank; an empty array would throw here.
		this.bankTypeInput.setText(items[0]);
		// start background loading
		Thread initThread = new Thread(new b_2(this,16));
		initThread.start();		
	}
	
	@Override
	public final void onBackPressed() {
		final Intent historyUnit = new Intent(SaldopayWithdraw.this,SaldopayMutasi.class);
		startActivity(historyUnit);
		finish();
	}
	
	/**
	 * submit withdraw
	 */
	public final void submitWithdraw() {
		// Hides the keyboard first. If no view has focus, getCurrentFocus returns null, and the
		// resulting exception is caught so validation still runs.
		try
		{
			// hide keyboard
			final InputMethodManager inputManager = 
						(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception ex){}
		// get nominal number, a missing or malformed one counts as invalid
		try
		{
			// Blank, non-numeric and out-of-int-range text all throw NumberFormatException and
			// become 0; for example "" and "2147483648" both give 0. A negative number parses but
			// then fails the minimum check.
			this.nominal = Integer.parseInt(this.nominalInput.getText().toString());
		}
		catch(NumberFormatException ex)
		{
			this.nominal = 0;
		}
		// no rekening
		this.accountNumber = this.accountInput.getText().toString();
		// password
		this.withdrawPassword = this.passwordInput.getText().toString();
		// check if empty
		if(this.accountNumber.equals("") || this.withdrawPassword.equals(""))
		{
			// alert user that the form is incomplete
			Toast.makeText(SaldopayWithdraw.this, getResources()
					.getString(R.string.WithdrawDialogEmptyForm),
					Toast.LENGTH_LONG).show();
		}
		else if(nominal < 10000)
		{
			// alert user nominal is below 10000
			Toast.makeText(SaldopayWithdraw.this, getResources()
					.getString(R.string.WithdrawDialogNominalInvalid),
					Toast.LENGTH_LONG).show();
		}
		else if(nominal > maxNominal)
		{
			// alert user nominal is above the maximum
			Toast.makeText(SaldopayWithdraw.this, getResources()
					.getString(R.string.WithdrawDialogNominalInvalid),
					Toast.LENGTH_LONG).show();
		}
		else
		{
			// run the backend thread
			this.loadingDialog.setVisibility(View.VISIBLE);
			// Reached only when the account and password are non-empty and 10000 <= nominal <=
			// maxNominal. The checks run in that order, so an empty form is reported even if the
			// amount is also wrong. With maxNominal 50000, an amount of 25000 passes, while 9000
			// or 60000 shows the nominal-invalid toast. The overlay is made visible on the UI
			// thread before the thread starts.
			Thread saveThread = new Thread(new g_2(this,9));
			saveThread.start();
		}
				
	}
	
}
