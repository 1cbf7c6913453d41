/*
 * Runs the sign-in screen. onCreate sets the locale from a stored counter value, builds a Google
 * sign-in client that asks for e-mail and an ID token, and requests an FCM token when Play
 * services are usable. It then starts the location lookup and a background SignInRequest. Buttons
 * and the loading view get listener objects with different mode numbers. Every dialog goes through
 * showAlert. latitude and longitude are filled by requestLocation and its listener, and onDestroy
 * stops the updates.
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
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import app.handlers.BitmapUtil;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.SignInCallback;
import app.handlers.SignInClickListener;
import app.handlers.SignInDialogClickListener;
import app.handlers.SignInPasswordListener;
import app.handlers.SignInRequest;
import app.handlers.SignInResultListener;

/**
 * Sign-in screen: phone or e-mail with password, or a Google account. A Google account without
 * an app account goes on to SignUp.
 */
public class SignIn extends AppCompatActivity {
	public static final int DEFAULT_FLAG = 0;

	/**
	 * Stays 0 until a last known fix or the first location update arrives.
	 */
	public double latitude;
	public double longitude;
	public EditText usernameField;
	public EditText passwordField;
	public ImageButton showPasswordButton;
	public RelativeLayout loadingDialog;
	public String languageCode;
	public String authToken;
	public String pendingMessage;
	public String serverResponse = "";
	public String lastMessage = "";
	public String lastStatus = "";
	/**
	 * Set by showMessage and added to the report e-mail by onDialogConfirmed.
	 */
	public String reportMessage = "";
	public int attemptCount;
	public int retryCount;
	public final BitmapUtil settings = new BitmapUtil(this);
	public final DatabaseHelper db = new DatabaseHelper(this);
	public FirebaseAuth firebaseAuth;
	public GoogleSignInClient googleSignInClient;
	public LocationManager locationManager = null;
	public LocationListener locationListener = null;

	// Google sign-in for an existing account (SignInResultListener) and for a new one that goes
	// on to SignUp (SignInCallback).
	public final ActivityResultLauncher<Intent> gpsSettingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), new SignInResultListener(this, 1));
	/**
	 * registerForActivityResult must run before the activity reaches STARTED, which is why both
	 * launchers are field initialisers.
	 */
	public final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), new SignInCallback(this, 0));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try {
			// A failed copy is ignored, and openDatabase runs anyway.
			db.copyDatabaseIfMissing();
		} catch (Exception e) {
			//empty
		}
		db.openDatabase();
		languageCode = String.valueOf(db.getCounterValue());
		db.close();
		try {
			// The stored value picks the language: "2" gives English and any other value
			// Indonesian ("in"). For example, 1 gives "in".
			Locale locale = new Locale(languageCode.equals("2") ? "en" : "in");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// This changes the base context's resources before setContentView, so the layout loads
			// strings in the chosen language.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			//empty
		}
		setContentView(R.layout.sign_in_layout);

		// The reset comes before requestLocation below; placed after it, the reset would wipe a
		// fix that was just read.
		latitude = 0;
		longitude = 0;
		retryCount = 0;
		attemptCount = 0;

		firebaseAuth = FirebaseAuth.getInstance();
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
				.build();
		googleSignInClient = GoogleSignIn.getClient(this, options);

		// The FCM token is requested only when Play services report SUCCESS. Otherwise
		// checkPlayServices has already shown a dialog or a toast.
		if (checkPlayServices()) requestFcmToken();
		// The location lookup runs whether or not Play services are usable.
		requestLocation();

		usernameField = findViewById(R.id.ETUsername);
		passwordField = findViewById(R.id.ETPassword);
		showPasswordButton = findViewById(R.id.BTShowPassword);
		showPasswordButton.setOnClickListener(new SignInPasswordListener(this, 0));
		findViewById(R.id.BTSignIn).setOnClickListener(new SignInClickListener(this, 0));
		findViewById(R.id.BTGoogleSignIn).setOnClickListener(new SignInClickListener(this, 1));
		findViewById(R.id.TVSignUp).setOnClickListener(new SignInPasswordListener(this, 1));
		loadingDialog = findViewById(R.id.DialogLoading);
		loadingDialog.setOnClickListener(new SignInPasswordListener(this, 2));

		// Version check: an outdated app gets the update dialog.
		new Thread(new SignInRequest(this, 0)).start();
	}

	public final void startSignIn() {
		// The result goes to SignInCallback mode 0, which is registered on signInLauncher.
		signInLauncher.launch(googleSignInClient.getSignInIntent());
	}

	public final void requestFcmToken() {
		try {
			// The token result goes to SignInResultListener mode 0. An exception while asking
			// Firebase is swallowed.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new SignInResultListener(this, 0));
		} catch (Exception e) {
			//empty
		}
	}

	public final void showAlert(AlertDialog.Builder builder) {
		try {
			Dialog dialog = builder.create();
			// create() must come first so the window exists for the background change. Any
			// exception from building or showing is swallowed, and the dialog then simply does not
			// appear.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		} catch (Exception e) {
			//empty
		}
	}

	public final void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(getResources().getString(R.string.DialogAppNeedUpdate))
				.setPositiveButton("OK", new SignInDialogClickListener(this, 1))
				.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new SignInDialogClickListener(this, 0));
		showAlert(builder);
	}

	public final void showInvalidFidDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(getResources().getString(R.string.ErrFIDInvalid))
				.setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new SignInDialogClickListener(this, 2))
				.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new DialogCancelListener(10));
		showAlert(builder);
	}

	public final void showMessage(String message) {
		reportMessage = message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new SignInDialogClickListener(this, 3))
				.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new DialogCancelListener(11));
		showAlert(builder);
	}

	public final void showNotice(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(message).setPositiveButton("OK", new DialogCancelListener(11));
		showAlert(builder);
	}

	/**
	 * Report button of the showMessage dialog: an e-mail to support with the server's message.
	 */
	public final void onDialogConfirmed() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.DialogReportEmailSubject));
		// The leading blank lines leave room above the note and the server message for the user's
		// own text.
		email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n " + getResources().getString(R.string.DialogReportEmailNote) + reportMessage);
		// The message/rfc822 type limits the chooser to e-mail apps.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, getResources().getString(R.string.DialogReportTitle)));
	}

	/**
	 * GPS off: asks to open the location settings. GPS on: asks to wait for a fix.
	 */
	public final void promptEnableGps() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		// A null LocationManager falls through to the wait-for-fix message, not to the settings
		// prompt.
		if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			builder.setMessage(getResources().getString(R.string.DialogActivateGPS))
					.setPositiveButton(getResources().getString(R.string.DialogPositiveBT), (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
					.setNegativeButton(getResources().getString(R.string.DialogNegativeBT), new DialogCancelListener(11));
		} else {
			builder.setMessage(getResources().getString(R.string.ErrWaitLocation)).setPositiveButton("OK", new DialogCancelListener(11));
		}
		showAlert(builder);
	}

	/**
	 * Takes the last known fix, then listens on network and GPS until the first update.
	 */
	@SuppressLint("MissingPermission")
	public final void requestLocation() {
		// Without permission it asks with request code 1 and returns; onRequestPermissionsResult
		// calls this method again once permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			return;
		}
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Providers are tried in this order, and each non-null fix replaces the one before. A
			// passive fix therefore wins over GPS, and GPS wins over network.
			for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
				Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
			locationListener = new LocationListener() {
				@Override public void onLocationChanged(Location location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					// The same listener is registered on both providers, so removing it after the
					// first update stops both. latitude and longitude then keep that one fix.
					locationManager.removeUpdates(this);
				}
				@Override public void onProviderDisabled(String provider) { }
				@Override public void onProviderEnabled(String provider) { }
				@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
			};
			// Only enabled network and GPS providers are asked for updates, with 0 ms and 0 m
			// thresholds. The passive provider gets none.
			for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider))
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			}
		} catch (Exception e) {
			//empty
		}
	}

	/**
	 * Returns true only for a SUCCESS result. Otherwise it shows a resolution dialog or a toast
	 * and returns false.
	 */
	public final boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				// 9003 is the request code passed with the resolution dialog.
				apiAvailability.getErrorDialog(this, resultCode, 9003, null).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.ErrNoPlayService), Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 with a first grant runs requestLocation again. A denial leaves
		// latitude and longitude at 0.
		if ((requestCode == 1) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			requestLocation();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Checked again on every resume, so the dialog or toast comes back while Play services
		// stay unusable. The FCM token is not requested again here.
		checkPlayServices();
	}

	@Override
	public final void onDestroy() {
		try {
			// Both fields stay null when permission was missing, so both are checked before
			// updates are removed.
			if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			//empty
		}
		super.onDestroy();
	}
}
