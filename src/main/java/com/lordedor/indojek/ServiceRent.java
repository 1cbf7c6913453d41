/*
 * Runs a three-page rental booking screen whose visible page is tracked by pageState: 1 is the
 * category list, 2 is the menu list for a chosen category, and 3 is the detail form. Categories
 * are parsed from a locally stored JSON value. Menu loading, detail loading and order submission
 * are handed to RentTask and RentTask2 threads started with numeric codes, which share this
 * activity's public fields (item arrays, variant data, titles, loading overlay). Back and refresh
 * both branch on pageState. The form shows Next only once both a variant and a destination place
 * are set.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.handlers.BitmapUtil;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.RentTask;
import app.handlers.RentTask2;
import app.handlers.ServiceRentItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"SetTextI18n"})
public class ServiceRent extends AppCompatActivity {
    public ListView categoryList;
    public RelativeLayout categoryLayout;
    // Set to true only on the page-1 back path, just before Home is started and this activity
    // finishes.
    public Boolean homeRequested = false;
    public RelativeLayout loadingLayout;
    public ListView menuList;
    public ScrollView scrollView;
    public RelativeLayout nextLayout;
    public EditText bookingOptionInput;
    public ImageView merchantImage;
    public TextView menuNameView;
    public EditText detailToInput;
    public EditText toInput;
    public RelativeLayout menuLayout;
    public RelativeLayout noCategoryLayout;
    public RelativeLayout noMenuLayout;
    public EditText userNoteInput;
    public Spinner variantSpinner;
    // Start coordinates come from the "curlat"/"curlng" extras, or from stored settings when
    // either one is 0.0; they are passed to the location picker.
    public double curLatitude;
    public double curLongitude;
    public String userId;
    public String userToken;
    public String detailTitle;
    public String menuTitle;
    public String noteLabel;
    public String pickupTitle;
    public String returnTitle;
    public String categoryTitle;
    public String bookingTitle;
    // Destination coordinates are filled from the picker result and reset to 0.0 each time
    // openDetail runs.
    public double destLatitude;
    public double destLongitude;
    public String variantName;
    public String variantId;
    public String variantPrice;
    public String destinationAddress;
    public String rentDate, rentTime, paymentMode;
    public String pickupAddress;
    public int pendingIndex;
    public String languageCode;
    // Stays null when no category data could be loaded; navigateBack relies on that null to show
    // the empty-category layout.
    public CategoryItem[] categories;
    public CategoryItem[] menuItems;
    // Loaded from the same string array the booking dialog lists, so rentTimeIndex indexes both
    // the same way.
    public String[] rentTimeOptions;
    // Each row holds a variant as [id, price, name], in the column order VariantSelectedListener
    // reads.
    public String[][] variantOptions;
    public final BitmapUtil apiHelper = new BitmapUtil(this);
    public final DatabaseHelper database = new DatabaseHelper(this);
    public int categoryIndex;
    public static final int DEFAULT_INDEX = 0;
    public Boolean slowConnection = false;
    // Checked row of the booking-time dialog; it is kept between openings of the dialog and is not
    // reset by openDetail.
    public int rentTimeIndex;
    // Page code: 1 means categories, 2 means menu, 3 means detail form; refresh, back and the
    // picker callback all branch on it.
    public int pageState = 1;
    public CategoryAdapter categoryAdapter;
    public CategoryAdapter menuAdapter;
    // Row last tapped in either list, stored before the click is passed on to
    // ServiceRentItemClickListener.
    public int selectedPosition;
    public TextView titleView;
    public int pageCount;
    // Registered as a field initializer so registration happens while the activity is being
    // created, before it is started, as the Activity Result API requires.
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        try {
            // The picked address is applied only while the detail page
            // (pageState 3) is showing. A missing coordinate extra falls back to 0.0.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (pageState == 3) {
                    assert data != null;
                    toInput.setText(data.getStringExtra("address"));
                    // The content description is used to carry the picked place's "ID_ADDRESS"
                    // extra beside the visible address text.
                    toInput.setContentDescription(data.getStringExtra("ID_ADDRESS"));
                    destLatitude = data.getDoubleExtra("latitude", 0.0);
                    destLongitude = data.getDoubleExtra("longitude", 0.0);
                    // pickupAddress gets the same text; VariantSelectedListener checks it to
                    // decide whether Next may appear.
                    pickupAddress = data.getStringExtra("address");
                    // Next needs both a variant and a place, so whichever of this callback and
                    // VariantSelectedListener runs second is the one that reveals it.
                    if (!variantId.equals("")) {
                        nextLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    });
    @Override
    public final void onCreate(Bundle extras) {
        super.onCreate(extras);
        // The crash handler is installed for the whole process before any other setup, so later
        // failures on any thread reach it.
        CrashHandler autoSaver = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(autoSaver);
        final Context context = this;
        // A failed database copy is ignored and setup continues, relying on the openDatabase calls
        // that follow.
        try {
            database.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }
        Intent intent = getIntent();
        curLatitude = intent.getDoubleExtra("curlat", 0.0d);
        curLongitude = intent.getDoubleExtra("curlng", 0.0d);
        database.openDatabase();
        // Setting slots used here: 0 is the user id, 1 is the token, and 3 and 4 are coordinates
        // stored as millionths of a degree.
        String[] settings = database.getSettings();
        database.close();
        userId = settings[0];
        userToken = settings[1];
        if (curLatitude == 0.0d || curLongitude == 0.0d) {
            // Example: a stored value of "-6200000" divided by 1000000 gives -6.2 degrees.
            curLatitude = Double.parseDouble(settings[3]) / 1000000.0d;
            curLongitude = Double.parseDouble(settings[4]) / 1000000.0d;
        }
        database.openDatabase();
        // Each read opens and closes the database on its own rather than keeping one connection
        // open.
        slowConnection = database.isEnabled();
        database.close();
        database.openDatabase();
        languageCode = String.valueOf(database.getCounterValue());
        database.close();
        // Only a counter value of "2" selects English; every other value keeps "in".
        String lang = "in";
        if (languageCode.equals("2")) {
            lang = "en";
        }
        try {
            if (!lang.equalsIgnoreCase("")) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // The locale is applied before setContentView, so the layout inflates with strings
                // for the chosen language.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.service_rent_layout);
        // The variant and address fields start as empty strings, so the equals("") checks in the
        // listeners never see null.
        variantId = "";
        variantPrice = "";
        variantName = "";
        destinationAddress = "";
        pickupAddress = "";
        destLatitude = 0.0d;
        destLongitude = 0.0d;
        rentTimeOptions = getResources().getStringArray(R.array.ArrayOpsiRentTime);
        RelativeLayout header = findViewById(R.id.inc_header);
        titleView = header.findViewById(R.id.TVJudul);
        titleView.setSelected(true);
        titleView.setText(getResources().getString(R.string.Layanan6));
        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        // The header back button follows the same path as the system back key.
        backButton.setOnClickListener(v -> navigateBack());
        ImageButton refreshButton = header.findViewById(R.id.BTRefresh);
        refreshButton.setVisibility(View.VISIBLE);
        // Refresh reloads whichever page pageState names; any value other than 1 or 2 reloads the
        // detail page.
        refreshButton.setOnClickListener(v -> {
            if (pageState == 1) {
                loadCategories();
            } else if (pageState == 2) {
                openMenu();
            } else {
                openDetail();
            }
        });
        categoryLayout = findViewById(R.id.RLCategory);
        categoryList = findViewById(R.id.LICategoryRent);
        categoryList.setClickable(true);
        menuLayout = findViewById(R.id.RLMenu);
        menuList = findViewById(R.id.LIMenuRent);
        menuList.setClickable(true);
        scrollView = findViewById(R.id.SCRent);
        merchantImage = findViewById(R.id.IVFotoMerchant);
        menuNameView = findViewById(R.id.TVNamaMenu);
        variantSpinner = findViewById(R.id.SPVariant);
        variantSpinner.setOnItemSelectedListener(new VariantSelectedListener());
        toInput = findViewById(R.id.ETTo);
        // Opens the location picker with the current position and any earlier destination, using
        // action code 9; the result arrives in activityLauncher.
        toInput.setOnClickListener(v -> {
            Intent mapIntent = new Intent(context, ChooseLocation.class);
            mapIntent.putExtra("curlat", curLatitude);
            mapIntent.putExtra("curlng", curLongitude);
            mapIntent.putExtra("destlat", destLatitude);
            mapIntent.putExtra("destlng", destLongitude);
            mapIntent.putExtra("action", 9);
            activityLauncher.launch(mapIntent);
        });
        detailToInput = findViewById(R.id.ETDetailTo);
        bookingOptionInput = findViewById(R.id.ETOpsiBooking);
        // Picking a row only updates rentTimeIndex; the field text changes on OK, and the dialog
        // cannot be cancelled, so closing it always goes through OK.
        bookingOptionInput.setOnClickListener(v -> new AlertDialog.Builder(context, R.style.ThemeAlertDialog).setTitle(bookingTitle).setSingleChoiceItems(R.array.ArrayOpsiRentTime, rentTimeIndex, (dialog, index) -> rentTimeIndex = index).setPositiveButton(R.string.ok, (dialog, index) -> bookingOptionInput.setText(rentTimeOptions[rentTimeIndex])).setCancelable(false).show());
        userNoteInput = findViewById(R.id.ETUserNote);
        nextLayout = findViewById(R.id.RLNext);
        Button nextButton = findViewById(R.id.BTNext);
        // Fields are checked in order (destination, destination detail, booking option); the first
        // empty one shows a red toast with a message read from the database and takes focus.
        nextButton.setOnClickListener(v -> {
            String destAddr = toInput.getText().toString();
            if (destAddr.equals("")) {
                database.openDatabase();
                String message = database.getValue("2007");
                database.close();
                allHandler.showToastWithColor(context, message, 0, Color.RED);
                toInput.requestFocus();
                return;
            }
            String detailDest = detailToInput.getText().toString();
            if (detailDest.equals("")) {
                database.openDatabase();
                String message = database.getValue("2008");
                database.close();
                allHandler.showToastWithColor(context, message, 0, Color.RED);
                detailToInput.requestFocus();
                return;
            }
            String bookingOption = bookingOptionInput.getText().toString();
            if (bookingOption.equals("")) {
                database.openDatabase();
                String message = database.getValue("2030");
                database.close();
                allHandler.showToastWithColor(context, message, 0, Color.RED);
                bookingOptionInput.requestFocus();
                return;
            }
            // The booking is sent as the rent order (RentTask 0, the submit the Payrequest step
            // stood for); its reply opens OrderSaved. The detail takes the "time|a:b:name:d:price"
            // form DetailOrderResponse reads back.
            pickupTitle = detailDest;
            returnTitle = userNoteInput.getText().toString();
            // Example: option "A", category "Car", variant id "7", name "Day", price "100000"
            // gives "A|Car:7:Day:1:100000", with the quantity fixed at 1.
            destinationAddress = bookingOption + "|" + categoryTitle + ":" + variantId + ":" + variantName + ":1:" + variantPrice;
            // The loading overlay is shown before the thread starts, so no further taps reach the
            // form while the order is sent.
            loadingLayout.setVisibility(View.VISIBLE);
            new Thread(new RentTask(ServiceRent.this, 0)).start();
        });
        nextLayout.setVisibility(View.GONE);
        // The empty click listener consumes taps on the overlay, so views beneath it cannot be
        // clicked while loading.
        loadingLayout = findViewById(R.id.DialogLoading);
        loadingLayout.setOnClickListener(view -> {
        });
        noCategoryLayout = findViewById(R.id.RLNoDataCategoryRent);
        noMenuLayout = findViewById(R.id.RLNoDataMenuRent);
        loadCategories();
    }
    // Resets to page 1 and rebuilds categories from the stored value; "0" means nothing is stored.
    // If the value is "0", the array is empty, or parsing throws, no adapter is set, and the
    // empty-data layout is hidden rather than shown.
    public final void loadCategories() {
        String answer;
        noCategoryLayout.setVisibility(View.GONE);
        noMenuLayout.setVisibility(View.GONE);
        try {
            pageState = 1;
            categories = null;
            categoryList.setAdapter(null);
            categoryLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            // The category list is read from the locally stored response under key "2006"
            database.openDatabase();
            answer = database.getValue("2006");
            database.close();
            if (!answer.equals("0")) {
                JSONObject response = new JSONObject(answer);
                if (response.has("data_category")) {
                    JSONArray array = response.getJSONArray("data_category");
                    if (array.length() != 0) {
                        // The array is sized to the JSON array; one entry missing
                        // "id_category_merchant", "name" or "description" throws, and the list
                        // stays without an adapter.
                        categories = new ServiceRent.CategoryItem[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            String categoryId = array.getJSONObject(i).getString("id_category_merchant");
                            String name = array.getJSONObject(i).getString("name");
                            String description = array.getJSONObject(i).getString("description");
                            categories[i] = new ServiceRent.CategoryItem(categoryId, name, description);
                        }
                        if (categories != null) {
                            showCategoryList();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
    // Binds the parsed categories to the list and routes row taps to ServiceRentItemClickListener
    // with code 0.
    public final void showCategoryList() {
        try {
            categoryAdapter = new ServiceRent.CategoryAdapter(this, categories);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener((parent, view, position, id) -> {
                selectedPosition = position;
                // A short highlight blink is played on the tapped row before the click is handled.
                allHandler.createBlinkEffect(view, 500, Color.TRANSPARENT, 255, 120, Color.LTGRAY, 255, 0, 2);
                new ServiceRentItemClickListener(this, 0).onItemClick(parent, view, position, id);
            });
            // The background task is started only while slowConnection, read from the database at
            // startup, is false.
            if (!slowConnection) {
                new Thread(new RentTask2(this, 1)).start();
            }
        } catch (Exception ignored) {
        }
    }
    // Switches to page 2, clears any earlier menu, shows the menuTitle set before this call, and
    // starts RentTask2 with code 0 behind the loading overlay.
    public final void openMenu() {
        noCategoryLayout.setVisibility(View.GONE);
        noMenuLayout.setVisibility(View.GONE);
        pageState = 2;
        menuItems = null;
        menuList.setAdapter(null);
        menuLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        titleView.setText(menuTitle);
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new RentTask2(this, 0)).start();
    }
    // Binds menuItems, which must be filled before this runs, and routes row taps to
    // ServiceRentItemClickListener with code 1.
    public final void showMenuList() {
        menuAdapter = new ServiceRent.CategoryAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener((parent, view, position, id) -> {
            selectedPosition = position;
            allHandler.createBlinkEffect(view, 500, Color.TRANSPARENT, 255, 120, Color.LTGRAY, 255, 0, 2);
            new ServiceRentItemClickListener(this, 1).onItemClick(parent, view, position, id);
        });
        // As with categories, the extra task runs only when slowConnection is false.
        if (!slowConnection) {
            new Thread(new RentTask(this, 2)).start();
        }
    }
    // Switches to page 3 and clears the form, including pickupAddress and variantId, so Next stays
    // hidden until both are chosen again; booking time defaults to the first option before
    // RentTask code 1 starts.
    public final void openDetail() {
        noCategoryLayout.setVisibility(View.GONE);
        noMenuLayout.setVisibility(View.GONE);
        pageState = 3;
        categoryLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.GONE);
        variantId = "";
        variantName = "";
        pickupAddress = "";
        destLatitude = 0.0d;
        destLongitude = 0.0d;
        toInput.setText("");
        detailToInput.setText("");
        bookingOptionInput.setText(rentTimeOptions[0]);
        userNoteInput.setText("");
        titleView.setText(detailTitle);
        new Thread(new RentTask(this, 1)).start();
    }
    // Steps back one page: 3 returns to the menu list, which openDetail left in place; 2 returns
    // to categories and drops the menu; 1 opens Home and finishes this activity.
    public final void navigateBack() {
        try {
            noCategoryLayout.setVisibility(View.GONE);
            noMenuLayout.setVisibility(View.GONE);
            if (pageState != 3) {
                if (pageState != 2) {
                    if (pageState == 1) {
                        try {
                            homeRequested = true;
                        } catch (Exception ignored) {
                        }
                        startActivity(new Intent(this, Home.class));
                        finish();
                    }
                } else {
                    pageState = 1;
                    categoryLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    menuItems = null;
                    menuList.setAdapter(null);
                    titleView.setText(getResources().getString(R.string.Layanan6));
                    nextLayout.setVisibility(View.GONE);
                    // With no categories loaded, the empty-data layout is shown on returning to
                    // page 1.
                    if (categories == null) {
                        noCategoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                pageState = 2;
                categoryLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                titleView.setText(menuTitle);
                nextLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }
    // The system back key is routed through the same page logic, so it leaves the activity only
    // from page 1.
    @Override
    public final void onBackPressed() {
        navigateBack();
    }
    // Holds a row for both the category list and the menu list; image stays null until it is set
    // elsewhere.
    public static final class CategoryItem {
        public final String id;
        public final String name;
        public final String description;
        public Bitmap image;
        public CategoryItem(String idValue, String nameValue, String descValue) {
            this.id = idValue;
            this.image = null;
            this.name = nameValue;
            this.description = descValue;
        }
    }

    // Shows CategoryItem rows with the view-holder pattern, inflating a row only when no recycled
    // view is supplied.
    public static final class CategoryAdapter extends ArrayAdapter<ServiceRent.CategoryItem> {
        public final Context context;
        public final ServiceRent.CategoryItem[] items;
        public final int layoutId = R.layout.inc_row_category_rent;
        public CategoryAdapter(Context ctx, ServiceRent.CategoryItem[] data) {
            super(ctx, R.layout.inc_row_category_rent, data);
            this.context = ctx;
            this.items = data;
        }
        @NonNull
        @Override
        public final View getView(int pos, View convertView, @NonNull ViewGroup parent) {
            View view;
            ServiceRent.CategoryAdapter.ViewHolder holder;
            // Child views are looked up once per inflated row and kept in the tag for reuse.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.IVFotoCategory);
                holder.nameView = view.findViewById(R.id.TVNamaCategory);
                holder.descriptionView = view.findViewById(R.id.TVDeskripsiCategory);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            ServiceRent.CategoryItem item = items[pos];
            Bitmap image = item.image;
            // A null bitmap clears any image left on a recycled row.
            holder.icon.setImageBitmap(image);
            holder.nameView.setText(item.name);
            holder.descriptionView.setText(item.description);
            return view;
        }
        public static final class ViewHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView descriptionView;
        }
    }
    // Copies the selected spinner row into variantId, variantName and variantPrice, which the Next
    // button later packs into the order text.
    public final class VariantSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Positions past the end of variantOptions are ignored. Each row is read as [id,
                // price, name], the order ServiceRentDataLoader stores. If variantOptions is still null, the exception is swallowed and no
                // variant is stored.
                if (position < variantOptions.length) {
                    variantId = variantOptions[position][0];
                    variantName = variantOptions[position][2];
                    variantPrice = variantOptions[position][1];
                    // Next stays hidden until a variant is picked and pickupAddress is non-empty.
                    // openDetail clears pickupAddress; the place picked for ETTo sets it again.
                    if (!pickupAddress.equals("")) {
                        nextLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        /**
         * When nothing is selected, the variant picked earlier is left in place.
         */
        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
