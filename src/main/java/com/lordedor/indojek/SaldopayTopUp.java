/*
 * Shows the wallet top-up screen. onCreate reads the user's id and name and a language setting
 * from the local database, switches the app locale, loads an instruction page into a WebView and
 * attaches click handlers to the back and top-up buttons. Scripts on that page can copy text to
 * the clipboard through the NativeAndroid bridge. shareToWhatsapp and sendSms form a fallback
 * chain for a message: WhatsApp or its business variant first, then an SMS app, and finally a
 * toast when no app accepts it. The device back key opens SaldopayMutasi and closes this screen.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.Locale;

import app.handlers.ClickDispatcher;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.SaldopayTopUpWebViewClient;
import app.handlers.ViewClickRouter;

public class SaldopayTopUp extends AppCompatActivity {

	// constant
	public final static int DEFAULT_VALUE = 0;
	// variable
	public String userId, userName;

	public WebView webView;
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed as the process-wide default handler, so uncaught exceptions on any thread,
		// including threads started later, go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// StrictMode: permit all
		StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().permitAll().build() );

		// Database setup
		try {
			// A failed copy is ignored, so the openDatabase calls below still run.
			this.dbHelper.copyDatabaseIfMissing();
		}catch(final Exception ex){}
		// 1 --- get user info
		dbHelper.openDatabase();
		final String[] settings = dbHelper.getSettings();
		dbHelper.close();
		// Settings are read by position: index 0 is taken as the user id and index 2 as the name.
		this.userId = settings[0];
		this.userName = settings[2];
		// 2 --- set language
		dbHelper.openDatabase();
		final String temp = String.valueOf(dbHelper.getCounterValue());
		dbHelper.close();
		// Any stored value other than 2 keeps "in", Java's legacy code for Indonesian; a stored 1
		// gives "in" and a stored 2 gives "en".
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
		catch(final Exception ex){}
		// Runs after the locale update so the inflated layout and the R.string lookups below use
		// the chosen language.
		setContentView(R.layout.saldopay_top_up_layout);
		// 3 --- setup header
		final RelativeLayout TLHeader = findViewById(R.id.inc_header);
		// title
		final TextView TVTitle = TLHeader.findViewById(R.id.TVJudul);
		TVTitle.setSelected(true);
		TVTitle.setText(getResources().getString(R.string.TopUpJudul));
		// change back function
		final ImageButton back = TLHeader.findViewById(R.id.BTBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new ViewClickRouter(this,9));
		// 4 --- instruction info
		webView = findViewById(R.id.WVInfoCaraTopUp);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach WebAppInterface as window.NativeAndroid, which needs the JavaScript
		// setting enabled above.
		webView.addJavascriptInterface(new WebAppInterface(), "NativeAndroid");
		
		webView.setWebViewClient(new SaldopayTopUpWebViewClient(SaldopayTopUp.this));
		webView.loadUrl("https://www.app-host.example/cara_topup_wallet_with_copy.html");
		// 5 --- button top up
		final Button BTTopUp = findViewById(R.id.IBTopUpNow);
		BTTopUp.setOnClickListener(new ClickDispatcher(this,5));		 
	}
	 
	/**
	 * First tries an ACTION_VIEW SMS intent that carries the number and body as extras. setType
	 * clears the data set just before it, which is the intent reset the annotation silences, so
	 * the number travels only in the address extra. If no activity handles it, ACTION_SENDTO is
	 * used with the number in the smsto URI and no body. If that also fails, a toast is shown.
	 */
	@SuppressLint("IntentReset")
	public final void sendSms(final String msg) {		
		try {
			final Intent sntIntent = new Intent(Intent.ACTION_VIEW);
			sntIntent.setData(Uri.parse("smsto:"));
			sntIntent.setType("vnd.android-dir/mms-sms");
			sntIntent.putExtra("address", "+620000000000");
			sntIntent.putExtra("sms_body", msg);
			startActivity(sntIntent);
		} catch (ActivityNotFoundException noSMSSupportException) {
			try {
				final String uri = "smsto:" + Uri.encode("+620000000000");
				final Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.setData(Uri.parse(uri));
				startActivity(smsIntent);
			} catch ( ActivityNotFoundException noSMSAppException) {
				Toast.makeText(SaldopayTopUp.this, getResources().getString(R.string.ErrSMSFunctionUnavalibale), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Looks up com.whatsapp, then com.whatsapp.w4b. If either is found, it opens an
	 * api.whatsapp.com send link. Otherwise, or when no activity can open that link, it passes the
	 * unencoded text to sendSms.
	 */
	public final void shareToWhatsapp(final String text) {
		boolean installed = false;		
		try {
			try {
				getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
				installed = true;
			} 
			catch (final PackageManager.NameNotFoundException e) 
			{
				try
				{
					getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
					installed = true;
				}
				catch (final PackageManager.NameNotFoundException eW4B)
				{
					// whatsapp not active in the system
					installed = false;				
				}
			}
		}
		catch(final Exception ex){}
		
		if(installed)
		{					
			String temp = "";
			try
			{
				// Encodes as form data, so spaces become '+': "Top up 50000" becomes
				// "Top+up+50000". If encoding throws, temp stays empty and the link carries no
				// text.
				final String encodedText = URLEncoder.encode(text,"utf-8");
				temp = encodedText;
			}
			catch(final Exception ex){}
			
			try
			{
				final String url = "https://api.whatsapp.com/send?phone=" + "+620000000000" + "&text=" + temp;
				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			catch (ActivityNotFoundException e)
			{
				// WhatsApp cannot be opened, so try sending the message via sms
				this.sendSms(text);
			}
		}
		else
		{			
			// WhatsApp not installed, so try sending the message via sms
			this.sendSms(text);
		}		
	}
	
	public final class WebAppInterface {	
		@JavascriptInterface
		public void copyToClipboard(final String text) 
		{
			final ClipboardManager clipboard = (ClipboardManager) 
			        getSystemService(CLIPBOARD_SERVICE);
			// The clip replaces the current primary clip as plain text; "demo" is only its label.
			final ClipData clip = ClipData.newPlainText("demo", text);
			clipboard.setPrimaryClip(clip);		
		}
	}

	// override button back on smartphone
	 @Override
	 public final void onBackPressed() {
		// Replaces this screen with SaldopayMutasi instead of returning to whichever screen opened
		// it.
		final Intent homeMenu = new Intent(SaldopayTopUp.this,
				SaldopayMutasi.class);
		startActivity(homeMenu);
		finish();
	 }
}
