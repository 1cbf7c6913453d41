/*
 * Runs a registration form with fields for name, email, password, retyped password, phone and
 * referral, plus a terms checkbox. onCreate checks the incoming token, reads the language setting
 * from the local database and applies it, and inflates the layout. It then starts a Firebase token
 * fetch when Play services are available, starts location gathering, and attaches listeners to the
 * views. requestLocation takes last-known fixes and one-shot provider updates, and stores each
 * nonzero fix through the database as integers scaled by 1e6. Permission is requested with code 1,
 * and onRequestPermissionsResult calls requestLocation again once that permission is granted.
 * onDestroy unregisters any listener that is still active.
 */
package com.lordedor.indojek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.Objects;

import app.handlers.BankPickListener;
import app.handlers.BitmapUtil;
import app.handlers.CancelDialogClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.DialogChoiceListener;
import app.handlers.PaymentModeDialogListener;
import app.handlers.SignUpClickListener;
import app.handlers.SignUpClickListener2;
import app.listeners.CompletionListener;

@SuppressLint("SetTextI18n")
public class SignUp extends AppCompatActivity {
	
	/**
	 * Zero in both coordinates means no fix yet; the store steps skip a fix while either value is
	 * 0.
	 */
	public double latitude;
	public double longitude;
	public CheckBox tosCheckBox;
	public EditText etName;
	public EditText etPassword;
	public EditText etRetypePassword;
	public EditText etPhone;
	public EditText etReferral;
	public String languageCode;
	public int retryCount;
	public int attemptCount;
	public String pendingToken;
	public int pendingState;
	public RelativeLayout loadingLayout;
	public ImageButton btnShowPassword;
	public ImageButton btnShowRetypePassword;
	public WebView webView;
	public final BitmapUtil sessionHelper = new BitmapUtil(this);
	public final DatabaseHelper database = new DatabaseHelper(this);
	public LocationManager locationManager = null;
	public LocationListener gpsListener = null;
	public LocationListener networkListener = null;
	public String fidToken = "";
	public String tempTextA;
	public String tempTextB;
	public String tempTextC;
	public String currentEmail = "";
	
	public String currentEmail2;
	public String unusedText;
	
	public static final int DEFAULT_FLAG = 0;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Installed before any other setup, so crashes later in onCreate also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try {
			// Any failure here is ignored and startup continues to openDatabase below.
			database.copyDatabaseIfMissing();
		} catch (Exception e) {
			//empty
		}

		Intent intent = getIntent();
		// A null or empty token sends the user back to SignIn, and onCreate returns without
		// binding the views.
		fidToken = intent.getStringExtra("fid_token");
		currentEmail = intent.getStringExtra("current_email");

		// Cek FID Token, redirect ke Sign In bila tidak ada
		if (fidToken == null || fidToken.equals("")){
			intent = new Intent(SignUp.this, SignIn.class);
			startActivity(intent);
			finish();
			return;
		}
		currentEmail2 = currentEmail;
		// The database is opened only for this read and closed right after.
		database.openDatabase();
		String counterValue = String.valueOf(database.getCounterValue());
		languageCode = counterValue;
		database.close();

		// Language setting "2" selects English, anything else Indonesian
		String langCode;
		if (languageCode.equals("2")){
			langCode = "en";
		} else {
			langCode = "in";
		}
		// The configuration is updated before setContentView, so the layout is inflated with
		// strings for the chosen language.
		try {
			if (!langCode.equalsIgnoreCase("")) {
				Locale locale = new Locale(langCode);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
			//empty
		}
		setContentView(R.layout.sign_up_layout);

		latitude = 0;
		longitude = 0;
		retryCount = 0;
		attemptCount = 0;
		pendingToken = "";
		// These counters and the pending values are reset on every create; they are not restored
		// from savedInstanceState.
		pendingState = 0;

		boolean flag = checkPlayServices();

		// Without Play services the Firebase token is never requested. checkPlayServices has
		// already shown a dialog or a toast in that case.
		if (flag) {
			try {
				FirebaseMessaging messaging;
				synchronized (FirebaseMessaging.class) {
					messaging = FirebaseMessaging.getInstance();
				}
				messaging.getToken().addOnCompleteListener(new CompletionListener(this, 6));
			} catch (Exception e) {
				//empty
			}
		}

		requestLocation();

		etName = findViewById(R.id.ETName);
		EditText etEmail = findViewById(R.id.ETEmail);
		etEmail.setText(currentEmail);
		etPassword = findViewById(R.id.ETPassword);
		etRetypePassword = findViewById(R.id.ETRetypePassword);
		etPhone = findViewById(R.id.ETPhone);
		etReferral = findViewById(R.id.ETRefferal);

		tosCheckBox = findViewById(R.id.CBTos);
		TextView tvTos = findViewById(R.id.TVTos);
		tvTos.setOnClickListener(new SignUpClickListener(this, 0));

		btnShowPassword = findViewById(R.id.BTShowPassword);
		btnShowPassword.setOnClickListener(new SignUpClickListener2(this, 0));

		btnShowRetypePassword = findViewById(R.id.BTShowRetypePassword);
		btnShowRetypePassword.setOnClickListener(new SignUpClickListener(this, 1));
		

		
		String tos = "Saya setuju dengan Kebijakan Privasi dan Syarat & Ketentuan";
		SpannableString spannableStr = new SpannableString(tos);
		if (languageCode.equals("2")) {
			tos = "I accept the Privacy Policy and Terms & Conditions";
			spannableStr = new SpannableString(tos);
			try {
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 13, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLACK), 28, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 32, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				//empty
			}
		} else {
			try {
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), 19, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 19, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLACK), 37, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), 41, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 41, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				//empty
			}
		}
		tvTos.setText(spannableStr);

		Button btnSignUp = findViewById(R.id.BTSignUp);
		btnSignUp.setOnClickListener(new SignUpClickListener2(this, 1));

		loadingLayout = findViewById(R.id.DialogLoading);
		loadingLayout.setOnClickListener(new SignUpClickListener(this, 2));
	}
	
	public final void showMessageDialog(String message){
		try {
			// Builds a two-button dialog with a transparent window background. The positive
			// listener receives the shown message, and any exception while building or showing the
			// dialog is suppressed.
			AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			ad.setMessage(message)
			.setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new BankPickListener(this, message, 4));
			ad.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new DialogCancelListener(12));
			final AlertDialog dialog = ad.create();
			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		} catch (Exception e) {
			//empty
		}
	}
	
	public final void showWaitLocationDialog() {
		try {
			AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			ad.setMessage(getResources().getString(R.string.ErrWaitLocation))
			.setPositiveButton("OK", new CancelDialogClickListener(13));
			final AlertDialog dialog = ad.create();
			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			// The message view is looked up after show(), because the AlertDialog creates its
			// content views when it is shown.
			TextView tvMessage = dialog.findViewById(android.R.id.message);
			tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		} catch (Exception e) {
			//empty
		}
	}
	
	public final void requestLocation() {
		// Request code 1 must match the check in onRequestPermissionsResult, which re-enters this
		// method once permission is granted.
		if (ContextCompat.checkSelfPermission(SignUp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
 			ActivityCompat.requestPermissions(SignUp.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {
			try {
				if (locationManager == null) 
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				try {
					// Providers are read in the order network, GPS, passive, and each fix found
					// overwrites the previous one. When all three have a fix, the passive value
					// wins, then GPS.
					if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
						@SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception ex) {
					//empty
				}
				try {
					if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
						@SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception ex) {
					//empty
				}
				try {
					if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))) {
						@SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception ex) {
					//empty
				}
				if ((latitude != 0) && (longitude != 0)) {
					database.openDatabase();
					// Coordinates are stored as integers in millionths of a degree; for example,
					// latitude -6.2 becomes "-6200000". A fix at exactly 0 on either axis is
					// treated as missing and is not stored.
					database.updateExtras(String.valueOf((int) (latitude * 1e6)), String.valueOf((int) (longitude * 1e6)));
					database.close();
				}
				try {
                    if ((locationManager != null) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						networkListener = new LocationListener() {
							@Override
							public void onLocationChanged(Location location) {
								try {
									latitude = location.getLatitude();
									longitude = location.getLongitude();
									if ((latitude != 0) && (longitude != 0)) {
										database.openDatabase();
										database.updateExtras(String.valueOf((int) (latitude * 1e6)), String.valueOf((int) (longitude * 1e6)));
										database.close();
									}
									// The listener unregisters itself after its first callback, so
									// each provider delivers at most one update.
									if (networkListener != null)
										locationManager.removeUpdates(networkListener);
								} catch (Exception e) {
									//empty
								}
							}

							@Override
							public void onProviderDisabled(String provider) {
								//empty
							}

							@Override
							public void onProviderEnabled(String provider) {
								//empty
							}

							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {
								//empty
							}
						};
						// Minimum time 0 and distance 0 ask for the first update as soon as the
						// provider has one.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
					}
				} catch (Exception ex) {
					//empty
				}
                // Unlike the network block above, this registration has no inner try; an exception
                // here goes to the outer catch.
                if ((locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					gpsListener = new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							try {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								if ((latitude != 0) && (longitude != 0)) {
									database.openDatabase();
									database.updateExtras(String.valueOf((int) (latitude * 1e6)), String.valueOf((int) (longitude * 1e6)));
									database.close();
								}
								if (gpsListener != null)
									locationManager.removeUpdates(gpsListener);
							} catch (Exception e) {
								//empty
							}
						}

						@Override
						public void onProviderDisabled(String provider) {
							//empty
						}

						@Override
						public void onProviderEnabled(String provider) {
							//empty
						}

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
							//empty
						}
					};
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
				}
			} catch (Exception e) {
				//empty
			}
		}
	}
	
	/**
	 * When GPS is off, the user gets a choice dialog about turning it on. When GPS is already on,
	 * the user is told to wait for a location instead.
	 */
	public final void checkGpsEnabled() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        if (manager != null) {
	        	if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        		AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
					ad.setMessage(getResources().getString(R.string.DialogActivateGPS))
	    			.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), new DialogChoiceListener(this, 5));
	    			ad.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new PaymentModeDialogListener(this, 5));
					AlertDialog dialog = ad.create();
					dialog.show();
	        	} else {
					showWaitLocationDialog();
	        	}
	        }
		} catch (Exception e) {
			//empty
		}
	}
	
	@Override
	public final void onBackPressed() {
		// Back always starts SignIn and finishes this screen, instead of returning to whatever
		// screen is below it.
		Intent intent = new Intent(SignUp.this, SignIn.class); 
		startActivity(intent);
		finish();
	}
	
	@Override
	public final void onDestroy() {
		try {
			// A listener that already removed itself after its first fix is removed again here;
			// both removals sit inside the try.
			if (locationManager != null) {
				if (gpsListener != null)
					locationManager.removeUpdates(gpsListener);
				if (networkListener != null)
					locationManager.removeUpdates(networkListener);
			}
		}catch (Exception e) {
			//empty
		}
		super.onDestroy();
	}

	public final boolean checkPlayServices() {
		@SuppressLint("UseRequireInsteadOfGet")
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// Any result other than SUCCESS returns false. A resolvable error shows Play services' own
		// dialog with request code 9003, and any other error shows a toast.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				@SuppressLint("RestrictedApi")
				Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, 9003, null);
				Objects.requireNonNull(dialog);
				dialog.show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.ErrNoPlayService), Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, @SuppressLint("RestrictedApi") int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the result for request code 1 with a non-empty grant array is handled, and only the
		// first entry is checked, since just one permission was requested.
		if ((requestCode == 1) && (grantResults.length > 0)) {        
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
	        }
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every resume, so the Play services dialog or toast reappears each time the
		// screen returns while the problem persists.
		checkPlayServices();
	}

}
