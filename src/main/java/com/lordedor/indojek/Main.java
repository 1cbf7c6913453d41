/*
 * Start-up screen that sets up Firebase with App Check and prepares the local database, then picks
 * one of two paths. When the intent carries an "Error" extra, it URL-encodes the text and hands
 * off to a background thread. Otherwise it shows a language picker on first run, or applies the
 * saved language and checks the location permission. When the permission is granted,
 * onRequestPermissionsResult or onCreate calls checkLocationServices. That method checks that a
 * location provider exists and is enabled, then starts DelayedStarter. openStartScreen sends the
 * user to SignIn or Home based on the stored id and token.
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
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.g_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.handlers.DatabaseHelper;
import app.handlers.DelayedStarter;
import app.handlers.MainCancelListener;
import app.handlers.MainDialogClickListener;
import app.handlers.MainDialogListener;
import app.handlers.BitmapUtil;

@SuppressLint("SetTextI18n")
public class Main extends AppCompatActivity {
	public static final int defaultFlag;

	static {
		defaultFlag = 0;
	}

	public final BitmapUtil appHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	/**
	 * Holds the "Error" intent extra; once set, it skips the normal language and permission flow.
	 */
	public String errorMessage = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		try {
            // Firebase set-up failures are ignored, so start-up goes on without App Check.
            FirebaseApp.initializeApp(this);
			FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
        } catch (Exception ignored) {}

		try {
			dbHelper.copyDatabaseIfMissing();
		} catch (Exception ignored) {}

		errorMessage = getIntent().getStringExtra("Error");

		if (errorMessage == null) {
			dbHelper.openDatabase();
			int appLanguage = dbHelper.getCounterValue();
			dbHelper.close();

			// 0 means no language has been chosen yet, so the picker dialog is shown. 1 selects
			// "in", and any other value selects "en".
			if (appLanguage == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				builder.setTitle(getResources().getString(R.string.DialogOpsiLanguageTitle));
				builder.setItems(getResources().getStringArray(R.array.ArrayOpsiLanguage), new MainDialogClickListener(this, 0));
				builder.setOnCancelListener(new MainCancelListener(this));
				Dialog dialog = builder.create();
				// A transparent window background leaves only the themed dialog body drawn.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
			} else {
				String appLocale;
				if (appLanguage == 1)
					appLocale = "in";
				else
					appLocale = "en";

				setLanguage(appLocale);

				// A false return means a permission request is pending, and the flow goes on in
				// onRequestPermissionsResult.
				if (checkLocationPermission())
					checkLocationServices();
			}
		} else {
			try {
				// The text is encoded as UTF-8 for use in a URL and kept in errorMessage before
				// the thread starts.
				errorMessage = URLEncoder.encode(errorMessage, "UTF-8");

				Thread threadReportError = new Thread(new g_2(this, 7));
				threadReportError.start();
			} catch(Exception ignored) {
				// Only reached if encoding or starting the thread throws; then the permission
				// check runs as on a normal start.
				checkLocationPermission();
			}
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 1) {
			Map<String, Integer> perms = new HashMap<>();
			// Fine location is assumed granted and then overwritten by the results. With
			// permissions [FINE] and results [DENIED], the lookup below gives DENIED.
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					checkLocationServices();
				}
				else {
					// A rationale can only be requested on API 23 and above
					if (((Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", Manifest.permission.ACCESS_FINE_LOCATION)) || Build.VERSION.SDK_INT < 23) ? false : ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						// Shown when the system suggests explaining the request; its buttons go to
						// MainDialogListener and MainDialogClickListener with tag 1.
						AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
						builder.setMessage(Main.this.getResources().getString(R.string.MainDialogReqPermissionLocation)) .setPositiveButton(Main.this.getResources().getString(R.string.DialogPositiveBT), new MainDialogListener(this, 1));
						builder.setNegativeButton(Main.this.getResources().getString(R.string.DialogNegativeBT), new MainDialogClickListener(this, 1));

						Dialog dialog = builder.create();
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.show();
					} else {
						// When no rationale may be shown, the user is told permission was denied
						// and the screen closes.
						Toast.makeText(this, Main.this.getResources().getString(R.string.MainToastPermissionDenied), Toast.LENGTH_LONG).show();

						finish();
					}
				}
			}
		}
	}

	/**
	 * An empty code leaves the locale unchanged; any exception while applying it is ignored.
	 */
	public final void setLanguage(String languageLocale) {
		try {
			if(languageLocale.equalsIgnoreCase("")){
				return;
			}

			Locale appLocale = new Locale(languageLocale);
			Locale.setDefault(appLocale);
			Configuration appConfig = new Configuration();
			appConfig.locale = appLocale;
			getBaseContext().getResources().updateConfiguration(appConfig, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception ignored) {}
	}

	/**
	 * If neither the network nor the GPS provider exists on the device, an OK dialog is shown. If
	 * both exist in any form but both are off, a dialog asks to turn one on. Otherwise
	 * DelayedStarter starts. A null LocationManager leads to none of these.
	 */
	public final void checkLocationServices() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {
			if(!locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
				builder.setMessage(getResources().getString(R.string.MainToastHasNoGPS)).setPositiveButton("OK", new MainDialogListener(this, 0));

				Dialog dialog = builder.create();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
			}
			else {
				try {
					LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

					if (manager != null) {
						if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
							builder.setMessage(Main.this.getResources().getString(R.string.MainDialogActivateGPS)) .setPositiveButton(Main.this.getResources().getString(R.string.DialogPositiveBT), new MainDialogClickListener(this, 2));
							builder.setNegativeButton(Main.this.getResources().getString(R.string.DialogNegativeBT), new MainDialogListener(this, 2));

							Dialog dialog = builder.create();
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.show();
						}
						else {
							DelayedStarter threadOpenStartScreen = new DelayedStarter(this);
							threadOpenStartScreen.start();
						}
					}
				} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * A user id or token that is empty or "0" resets the stored settings and opens SignIn. For
	 * example, id "0" with any token goes to SignIn. Otherwise Home opens with first_start 1. In
	 * both cases this screen finishes, so back does not return to it.
	 */
	public final void openStartScreen() {
		dbHelper.openDatabase();
		String[] settings = dbHelper.getSettings();
		dbHelper.close();

		String userId = settings[0];
		String userToken = settings[1];

		Intent intent;

		if (userId.equals("") || userId.equals("0") || userToken.equals("") || userToken.equals("0")) {
			dbHelper.openDatabase();
			dbHelper.resetSettings();
			dbHelper.close();
			intent = new Intent(this, SignIn.class);
		}
		else {
			intent = new Intent(this, Home.class);
			intent.putExtra("first_start", 1);
		}

		startActivity(intent);
		finish();
	}

	/**
	 * Requests fine location with code 1 when it is not yet granted and returns false. It returns
	 * true only when the permission is already held.
	 */
	public final boolean checkLocationPermission() {
		List<String> permissionsNeeded = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

		if (!permissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), 1);
			return false;
		}

		return true;
	}
}
