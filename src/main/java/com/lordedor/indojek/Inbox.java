/*
 * Shows the user's inbox as a list and, after a choice, one message as a web page in the same
 * screen. onCreate reads the user id, token, slow-connection flag and language from the local
 * database and applies the locale. It then wires the header and menu buttons and calls
 * loadInboxList, which shows a loading overlay and starts InboxLoadTask on a background thread.
 * viewState records which pane is visible, and handleBackPress uses it to return from detail to
 * list or, on a second press within two seconds, close the screen. loadInboxDetail loads the page
 * for inboxId and hides the overlay when the page finishes or fails.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.InboxClickListener;
import app.handlers.InboxLoadTask;
import app.handlers.InboxNavigationListener;
import app.handlers.BitmapUtil;
import app.handlers.ConsumeLongClickListener;

@SuppressLint("SetTextI18n")
public class Inbox extends AppCompatActivity {
	public static final int defaultFlag;

	static {
		defaultFlag = 0;
	}

	/**
	 * Static, so the time of the last back press outlives this activity instance. It starts at 0,
	 * so the first press always shows the toast, because 0 + 2000 is far below the current time.
	 */
	public static long lastBackPressTime;

	public final BitmapUtil appHelper = new BitmapUtil(this);
	public final DatabaseHelper dbHelper = new DatabaseHelper(this);

	/**
	 * 0 while onCreate runs, 1 once the list is shown, 2 while a message is shown; handleBackPress
	 * treats only 2 as the detail view.
	 */
	public int viewState;

	public String userId;
	public String userToken;
	public String languageId;

	/**
	 * Read from DatabaseHelper.isEnabled; when true, getView shows a fixed placeholder image
	 * instead of each item's bitmap.
	 */
	public Boolean slowConnection = false;

	/**
	 * Message id appended to the detail page URL; "" until an "id_inbox" extra or a later
	 * assignment sets it.
	 */
	public String inboxId;

	public ImageButton backButton;
	public HelperListView listView;
	public WebView detailWebView;
	public RelativeLayout loadingDialog;

	/**
	 * Both start null and are not assigned anywhere in this class.
	 */
	public InboxAdapter adapter = null;
	public InboxItem[] items = null;

	public Boolean finishRequested = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// Lifts every StrictMode thread check on the main thread, so disk or network work there is
		// not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Copy failures are swallowed, so the database reads below run either way.
		try {
			dbHelper.copyDatabaseIfMissing();
		}
		catch (Exception ignored) {}

		// Each read opens and closes the database on its own; settings[0] is the user id and
		// settings[1] the token.
		dbHelper.openDatabase();
		slowConnection = dbHelper.isEnabled();
		dbHelper.close();

		dbHelper.openDatabase();
		String[] settings = dbHelper.getSettings();
		dbHelper.close();

		userId = settings[0];
		userToken = settings[1];

		dbHelper.openDatabase();
		languageId = String.valueOf(dbHelper.getCounterValue());
		dbHelper.close();

		String languageLocale;
		// Only "2" selects English; any other stored value, 0 included, selects "in".
		if (languageId.equals("2")) languageLocale = "en"; else languageLocale = "in";

		try {
			if(!languageLocale.equalsIgnoreCase("")){
				Locale appLocale = new Locale(languageLocale);
				Locale.setDefault(appLocale);
				Configuration appConfig = new Configuration();
				appConfig.locale = appLocale;
				// Runs before setContentView so the layout is inflated with strings for the chosen
				// locale.
				getBaseContext().getResources().updateConfiguration(appConfig, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception ignored) {}
		setContentView(R.layout.inbox_layout);

		viewState = 0;
		inboxId = "";

		RelativeLayout headerView = findViewById(R.id.inc_header);
		backButton = headerView.findViewById(R.id.BTBack);
		backButton.setOnClickListener(new InboxClickListener(this, 0));

		ImageButton refreshButton = headerView.findViewById(R.id.BTRefresh);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new InboxNavigationListener(this, 0));

		listView = findViewById(R.id.LIInbox);
		listView.expanded = true;

		detailWebView = findViewById(R.id.WVDetailInbox);
		// The detail page gets a long-click listener, is made non-long-clickable and has haptic
		// feedback off, so a press-and-hold there gives no vibration.
		detailWebView.setOnLongClickListener(new ConsumeLongClickListener(0));
		detailWebView.setLongClickable(false);
		detailWebView.setHapticFeedbackEnabled(false);

		RelativeLayout menuView = findViewById(R.id.inc_menu);
		ImageButton buttonA = menuView.findViewById(R.id.BTouchA);
		buttonA.setOnClickListener(new InboxNavigationListener(this, 1));
		ImageButton buttonB = menuView.findViewById(R.id.BTouchB);
		buttonB.setOnClickListener(new InboxClickListener(this, 1));
		ImageButton buttonD = menuView.findViewById(R.id.BTouchD);
		buttonD.setOnClickListener(new InboxNavigationListener(this, 2));

		// Each of the two menu labels is set to a quarter of the screen width; on a 1080-pixel
		// display each becomes 270 pixels. If a lookup fails, the XML widths stay.
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int displayWidth = displayMetrics.widthPixels;

			TextView textViewB = menuView.findViewById(R.id.TVB);
			ViewGroup.LayoutParams params = textViewB.getLayoutParams();
			params.width = displayWidth/4;
			textViewB.requestLayout();

			TextView textViewC = menuView.findViewById(R.id.TVC);
			params = textViewC.getLayoutParams();
			params.width = displayWidth/4;
			textViewC.requestLayout();
		} catch (Exception ignored) {}

		loadingDialog = findViewById(R.id.DialogLoading);
		loadingDialog.setOnClickListener(new InboxClickListener(this, 2));

		// The list load always starts, even when an extra below opens a message straight away.
		loadInboxList();

		try {
			// 0 is both the default and "no message"; any other id opens the detail view right
			// away.
			int inboxIdExtra = getIntent().getIntExtra("id_inbox", 0);
			if (inboxIdExtra != 0) {
				inboxId = String.valueOf(inboxIdExtra);
				loadInboxDetail();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Switches to the list pane and starts a background load. This method only shows the overlay;
	 * it never hides it.
	 */
	public final void loadInboxList() {
		viewState = 1;
		backButton.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		detailWebView.setVisibility(View.GONE);
		// Blanks the web view so an old message doesn't flash when the next one opens.
		detailWebView.loadData("<html><body></body></html>", "text/html", "UTF-8");

		loadingDialog.setVisibility(View.VISIBLE);

		Thread threadLoadInboxList = new Thread(new InboxLoadTask(this, 0));
		threadLoadInboxList.start();
	}

	/**
	 * Switches to the detail pane and loads the message page for the current inboxId, with the
	 * overlay shown until the page ends.
	 */
	public final void loadInboxDetail() {
		viewState = 2;
		backButton.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		detailWebView.setVisibility(View.VISIBLE);

		// No cache, so each open fetches the message again.
		detailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// An empty URL leaves the overlay up; any other finished page hides it.
				if (!url.equals("")) loadingDialog.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error, a centred, localized notice replaces the page and the overlay
				// is hidden.
				String htmlTemplate = "<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>" + getResources().getString(R.string.ErrPromotionCantLoadDetail) + "</b></div></body></html>";
				detailWebView.loadData(htmlTemplate, "text/html", "UTF-8");
				loadingDialog.setVisibility(View.GONE);
			}
		});

		loadingDialog.setVisibility(View.VISIBLE);
		detailWebView.loadUrl("https://www.ride-service.example/inbox.php?id=" + inboxId + "&token=YOUR_INBOX_TOKEN");
	}

	/**
	 * One inbox row: code, title and short text are fixed; image starts null and may be set later.
	 */
	public static final class InboxItem {
		public final String code;
		public final String title;
		public final String shortDesc;
		public Bitmap image;

		public InboxItem(String code, String title, String shortDesc) {
			this.code = code;
			this.title = title;
			this.shortDesc = shortDesc;
			image = null;
		}
	}

	/**
	 * An inner class, so getView can read the activity's slowConnection flag.
	 */
	public final class InboxAdapter extends ArrayAdapter<InboxItem> {
		public final Context context;
		public final InboxItem[] items;
		public final int layoutResourceId;

		public InboxAdapter(Inbox context, InboxItem[] items) {
			super(context, R.layout.inc_row_inbox, items);
			this.layoutResourceId = R.layout.inc_row_inbox;
		    this.context = context;
		    this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
		 
			if(row == null) {
		        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		        row = inflater.inflate(layoutResourceId, parent, false);
		        
		        holder = new ViewHolder();
		        holder.thumbnail = row.findViewById(R.id.IVGambarInbox);
		        holder.titleView = row.findViewById(R.id.TVJudulInbox);
		        holder.shortDescView = row.findViewById(R.id.TVShortDescInbox);
		        row.setTag(holder);
		    } else {
		        holder = (ViewHolder)row.getTag();
		    }

		    InboxItem inboxItem = items[position];
		    // The bitmap is set first, so a null image clears an old thumbnail; with
		    // slowConnection on, the placeholder then replaces it.
		    holder.thumbnail.setImageBitmap(inboxItem.image);
			if (slowConnection) holder.thumbnail.setImageResource(R.mipmap.bg_loading_small);
		    holder.titleView.setText(inboxItem.title);
		    holder.shortDescView.setText(inboxItem.shortDesc);
		 
		    return row;
		}

		public final class ViewHolder {
			public ImageView thumbnail;
			public TextView titleView;
			public TextView shortDescView;
		}
	}

	@Override
	public final void onBackPressed() {
		handleBackPress();
	}

	/**
	 * In detail view it returns to the list without calling loadInboxList, so no reload or overlay
	 * follows. Otherwise it needs two presses to close.
	 */
	public final void handleBackPress() {
		if (viewState == 2) {
			viewState = 1;
			listView.setVisibility(View.VISIBLE);
			detailWebView.setVisibility(View.GONE);
			detailWebView.loadData("<html><body></body></html>", "text/html", "UTF-8");

			backButton.setVisibility(View.INVISIBLE);
		} else {
			// A second back press within two seconds closes the screen
			if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
				try {
					finishRequested = true;
				} catch (Exception ignored) {}
				finish();
			}
			else Toast.makeText(getBaseContext(), getResources().getString(R.string.DialogCloseApp), Toast.LENGTH_SHORT).show();

		    // Stored after either branch. A press at 10000 ms shows the toast and stores 10000; a
		    // press at 11500 ms finds 12000 > 11500 and finishes.
		    lastBackPressTime = System.currentTimeMillis();
		}
	}
}
