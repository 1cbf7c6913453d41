/*
 * Activity that lets a signed-in user either edit account details or change the password, chosen
 * by the integer "mode" intent extra (1 for the account form, any other value for the password
 * form). onCreate reads the stored session and language from the local database, applies the
 * locale, then inflates the layout and shows only the section for the current mode. In account
 * mode it also starts Google sign-in, whose result goes to GoogleSignInCallback. The back arrow
 * and the two save buttons go to EditAccountClickListener with different codes, and two dialog
 * helpers report errors.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

import app.handlers.ChooseDriverItemListener;
import app.handlers.ClickDispatcher;
import app.handlers.ClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.DialogCancelListener;
import app.handlers.EditAccountClickListener;
import app.handlers.GoogleSignInCallback;
import app.handlers.BitmapUtil;

import java.util.Locale;

@SuppressLint("SetTextI18n")
public class EditAccount extends AppCompatActivity
{
	public static final int RESULT_NONE = 0;

	/**
	 * Full-screen loading view; its clicks go to ClickDispatcher with code 1.
	 */
	public RelativeLayout loadingOverlay;
	/**
	 * nameInput, emailInput and phoneInput are assigned only in mode 1, and the two password
	 * inputs only in the other mode, so the other mode's fields stay null.
	 */
	public EditText nameInput;
	public EditText emailInput;
	public EditText phoneInput;
	public EditText passwordInput;
	public EditText retypePasswordInput;

	/**
	 * Filled from the first three entries of the settings array read in onCreate.
	 */
	public String userId;
	public String userToken;
	public String userName;

	/**
	 * Reset to empty strings in every onCreate, before any sign-in result can arrive.
	 */
	public String cachedName;
	public String cachedEmail;
	public String cachedPhone;

	public final BitmapUtil sessionHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	public String languageCode;
	public GoogleSignInClient signInClient;

	public String password = "";
	public String retypedPassword = "";

	/**
	 * Defaults to 1 (account editing) when the intent carries no "mode" extra.
	 */
	public int mode;
	public FirebaseAuth firebaseAuth;

	/**
	 * Registered during field initialization because AndroidX requires registerForActivityResult
	 * before the activity reaches STARTED; registering later in onCreate's click paths would
	 * throw.
	 */
	public final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new GoogleSignInCallback(this)
	);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for every thread, not just this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try
		{
			// Failures are ignored, so a database that could not be copied only shows up in the
			// reads below.
			dbHelper.copyDatabaseIfMissing();
		}
		catch(Exception ignored)
		{
		}

		mode = getIntent().getIntExtra("mode", 1);
		// The database is opened and closed around each read, so session values and the language
		// setting come from separate connections.
		dbHelper.openDatabase();
		String[] session = dbHelper.getSettings();
		dbHelper.close();
		userId = session[0];
		userToken = session[1];
		userName = session[2];

		dbHelper.openDatabase();
		// The counter value is turned into a string so it can be compared with "2" below.
		languageCode = String.valueOf(dbHelper.getCounterValue());
		dbHelper.close();
		// Stored language setting: "2" selects English, anything else Indonesian
		String locale = languageCode.equals("2") ? "en" : "in";
		try
		{
			// locale is always "en" or "in" here, so this check always passes.
			if(!locale.equalsIgnoreCase(""))
			{
				Locale newLocale = new Locale(locale);
				Locale.setDefault(newLocale);
				Configuration configuration = new Configuration();
				configuration.locale = newLocale;
				// The layout is inflated after this point, so its strings and the header title
				// follow the new locale.
				getBaseContext()
						.getResources()
						.updateConfiguration(
								configuration,
								getBaseContext()
										.getResources()
										.getDisplayMetrics()
						);
			}
		}
		catch(Exception ignored)
		{
		}
		setContentView(R.layout.edit_account_layout);
		cachedName = "";
		cachedEmail = "";
		cachedPhone = "";
		password = "";
		// Requests the account email and an ID token for the given server client ID on top of the
		// default sign-in scopes.
		GoogleSignInOptions options = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
				.build();
		signInClient = GoogleSignIn.getClient(this, options);
		firebaseAuth = FirebaseAuth.getInstance();
		// The header title depends on mode: the edit-account title for 1, the change-password
		// title otherwise.
		RelativeLayout header = findViewById(R.id.inc_header);
		((TextView) header.findViewById(R.id.TVJudul)).setText
				(
						mode == 1 ? getResources().getString(R.string.EditAccountHeaderJudul) :
								getResources().getString(R.string.ChangePasswordHeaderJudul)
				);
		ImageButton arrow = header.findViewById(R.id.BTBack);
		arrow.setVisibility(View.VISIBLE);
		// Listener codes used here: 0 for the back arrow, 2 for saving account details, 1 for
		// saving a new password.
		arrow.setOnClickListener(new EditAccountClickListener(this, 0));
		ScrollView editAccount = findViewById(R.id.SCEditAccount);
		RelativeLayout editPassword = findViewById(R.id.RLChangePassword);
		if(mode == 1)
		{
			editAccount.setVisibility(View.VISIBLE);
			nameInput = findViewById(R.id.ETName);
			emailInput = findViewById(R.id.ETEmail);
			phoneInput = findViewById(R.id.ETPhone);
			Button save = findViewById(R.id.BTSaveEditAccount);
			save.setOnClickListener(new EditAccountClickListener(this, 2));
			nameInput.setText(userName);
			// Sign-in starts on the first onCreate in account mode, not on recreation after
			// rotation; GoogleSignInCallback receives the result.
			if(savedInstanceState == null)
			{
				Intent intent = signInClient.getSignInIntent();
				signInLauncher.launch(intent);
			}
		}
		else
		{
			editPassword.setVisibility(View.VISIBLE);
			passwordInput = findViewById(R.id.ETPassword);
			retypePasswordInput = findViewById(R.id.ETRetypePassword);
			Button save = findViewById(R.id.BTSaveChangePassword);
			save.setOnClickListener(new EditAccountClickListener(this, 1));
		}
		loadingOverlay = findViewById(R.id.DialogLoading);
		loadingOverlay.setOnClickListener(new ClickDispatcher(this, 1));
	}

	/**
	 * Shows message with report and cancel buttons; the report button receives the same message
	 * through ChooseDriverItemListener code 0. Any exception while building or showing, for
	 * example when the activity is finishing, is swallowed and no dialog appears.
	 */
	public final void showErrorDialog(String message)
	{
		try
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ChooseDriverItemListener(this, message, 0));
			builder.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new DialogCancelListener(5));
			Dialog dialog = builder.create();
			// The transparent window background removes the default dialog frame drawn around the
			// Holo light content.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}
		catch(Exception ignored)
		{
		}
	}

	/**
	 * Same dialog shape as showErrorDialog but with the fixed invalid-ID message, a ClickListener
	 * with code 0 on the positive button and cancel code 4.
	 */
	public final void showInvalidIdDialog()
	{
		try
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
			builder.setMessage(getResources().getString(R.string.ErrFIDInvalid))
					.setPositiveButton(getResources().getString(R.string.DialogReportPositiveBT), new ClickListener(this, 0));
			builder.setNegativeButton(getResources().getString(R.string.DialogReportNegativeBT), new DialogCancelListener(4));
			Dialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}
		catch(Exception ignored)
		{
		}
	}

	/**
	 * Back always starts a new Account activity and finishes this one rather than returning to
	 * whatever screen opened it.
	 */
	@Override
	public final void onBackPressed()
	{
		startActivity(new Intent(this, Account.class));
		finish();
	}
}
