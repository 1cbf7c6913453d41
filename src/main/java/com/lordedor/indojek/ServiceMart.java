/*
 * Builds the mart service screen, which has a header with a back button, a search box, a fixed
 * three-entry main category grid, a grid of custom categories and a pager of promo slides.
 * Position, user credentials, language and the connection mode come from the launching intent and
 * the local database. Custom categories and promo slides are parsed from JSON cached in the
 * database, and background MartRunnable and MartLoader threads are started when a cache is absent
 * or when images still need loading. The slide metadata, count and bitmaps live in static fields,
 * so the static pager adapter and slide fragments can read them without holding the activity. A
 * GPS listener refines the position and writes it back to the database.
 */
package com.lordedor.indojek;

import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import app.handlers.ServiceMartClickListener;
import app.handlers.MerchantItemClickListener;
import app.handlers.MartRunnable;
import app.handlers.MartLoader;
import handlers.SearchTextWatcher;
import app.handlers.SubscribeClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.BitmapUtil;
import app.handlers.ServiceEditorActionListener;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class ServiceMart extends AppCompatActivity {
   /**
    * Helper built with this activity as its context, shared by the click, load and runnable
    * helpers that receive this activity.
    */
   public final BitmapUtil sessionHelper = new BitmapUtil(this);
   /**
    * Every read below opens the database, makes one call and closes it again, so no connection
    * stays open between steps.
    */
   public final DatabaseHelper databaseHelper = new DatabaseHelper(this);
   /**
    * When true, the slow-connection placeholder is shown and no image-loading thread is started
    * for promos or custom categories.
    */
   public Boolean slowConnection = false;
   /**
    * Holds the stored counter value as text; "2" selects English and any other value selects "in".
    */
   public String languageCode;
   public ViewPager promoPager;
   public int currentPage;
   public PromoPagerAdapter promoAdapter = null;
   public ImageView loadingPromoImage;
   public RelativeLayout dialogLoading;
   public ImageButton searchButton;
   public EditText searchField;
   public Handler handler = null;
   public CategoryItem[] mainCategories;
   public HelperGridView customCategoryGrid;
   public CategoryItem[] customCategories = null;
   public CategoryAdapter customCategoryAdapter = null;
   /**
    * Counts GPS fixes since the listener started; reset in onCreate and used to stop listening
    * after eleven fixes.
    */
   public int locationUpdateCount;
   public double latitude;
   public double longitude;
   public String userId;
   public String userToken;
   public LocationManager locationManager = null;
   public LocationListener locationListener = null;
   /**
    * Static so the pager adapter reads the slide count directly; it stays 0, which shows an empty
    * pager, until promo JSON has been parsed.
    */
   public static int promoCount;
   /**
    * Indexed like promoSlides; a slide fragment takes its image from the same position.
    */
   public static Bitmap[] promoBitmaps;
   /**
    * Each row holds the slide id, the "versi" value and the click target, in that order, as parsed
    * from the "data_form_promo" array.
    */
   public static String[][] promoSlides;
   /**
    * Set just before the screen starts another activity, so code that holds this activity can tell
    * that it is leaving.
    */
   public Boolean leavingFlag = false;

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Installed first so that a crash anywhere later in setup goes to CrashHandler.
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      try {
         // A failure here is swallowed, and the openDatabase calls below still run against
         // whatever database exists.
         this.databaseHelper.copyDatabaseIfMissing();
      } catch (Exception e) {
      }

      Intent intent = this.getIntent();
      // A missing extra gives 0.0, which triggers the fallback to the stored position below.
      this.latitude = intent.getDoubleExtra("curlat", 0.0D);
      this.longitude = intent.getDoubleExtra("curlng", 0.0D);
      this.databaseHelper.openDatabase();
      this.slowConnection = this.databaseHelper.isEnabled();
      this.databaseHelper.close();
      this.databaseHelper.openDatabase();
      String[] settings = this.databaseHelper.getSettings();
      this.databaseHelper.close();
      this.userId = settings[0];
      this.userToken = settings[1];
      // Fall back to the stored position, kept in micro-degrees
      if (this.latitude == 0.0D || this.longitude == 0.0D) {
         this.latitude = Double.parseDouble(settings[3]) / 1000000.0D;
         this.longitude = Double.parseDouble(settings[4]) / 1000000.0D;
      }

      this.databaseHelper.openDatabase();
      this.languageCode = String.valueOf(this.databaseHelper.getCounterValue());
      this.databaseHelper.close();
      String value;
      if (this.languageCode.equals("2")) {
         value = "en";
      } else {
         value = "in";
      }

      try {
         if (!value.equalsIgnoreCase("")) {
            Locale locale = new Locale(value);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // This runs before setContentView, so the layout's text, the title and the category
            // names all use the new locale.
            this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());
         }
      } catch (Exception e) {
      }
      // The locale is set up before this line, so inflated layout text uses the chosen language.
      this.setContentView(R.layout.service_mart_layout);

      this.locationUpdateCount = 0;
      // Reset because the field is static and may still hold a value from an earlier instance of
      // this screen.
      promoCount = 0;
      this.promoAdapter = null;
      RelativeLayout header = (RelativeLayout)this.findViewById(R.id.inc_header);
      TextView titleView = (TextView)header.findViewById(R.id.TVJudul);
      titleView.setSelected(true);
      titleView.setText(this.getResources().getString(R.string.Layanan5));
      ImageButton backButton = (ImageButton)header.findViewById(R.id.BTBack);
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(new ServiceMartClickListener(this, 0));
      this.searchField = (EditText)this.findViewById(R.id.ETSearch);
      this.searchField.addTextChangedListener(new SearchTextWatcher(this));
      this.searchField.setOnEditorActionListener(new ServiceEditorActionListener(this, 1));
      this.searchButton = (ImageButton)this.findViewById(R.id.IBDoSearch);
      this.searchButton.setOnClickListener(new ServiceMartClickListener(this, 1));
      this.loadingPromoImage = (ImageView)this.findViewById(R.id.IVLoadingPromo);
      if (this.slowConnection) {
         this.loadingPromoImage.setImageResource(R.mipmap.bg_slow_connection);
      }

      try {
         this.mainCategories = new CategoryItem[3];
         // The ids "1" to "3" are fixed here, and the item listener with mode 0 receives taps on
         // these entries.
         this.mainCategories[0] = new CategoryItem("1", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_best), this.getResources().getString(R.string.Category1));
         this.mainCategories[1] = new CategoryItem("2", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_near), this.getResources().getString(R.string.Category2));
         this.mainCategories[2] = new CategoryItem("3", BitmapFactory.decodeResource(this.getResources(), R.mipmap.bt_mart_new), this.getResources().getString(R.string.Category3));
         HelperGridView mainGrid = (HelperGridView)this.findViewById(R.id.GRMainCategory);
         mainGrid.expanded = true;
         if (this.mainCategories != null) {
            CategoryAdapter mainAdapter = new CategoryAdapter(this, R.layout.inc_grid_category_main, this.mainCategories);
            mainGrid.setAdapter(mainAdapter);
            mainGrid.setOnItemClickListener(new MerchantItemClickListener(this, 0));
         }
      } catch (Exception e) {
      }

      this.customCategoryGrid = (HelperGridView)this.findViewById(R.id.GRCustomCategory);
      this.customCategoryGrid.expanded = true;
      this.dialogLoading = (RelativeLayout)this.findViewById(R.id.DialogLoading);
      this.dialogLoading.setOnClickListener(new ServiceMartClickListener(this, 2));
      // Starts GPS tracking before the cached content is parsed, so a fix can arrive while the
      // grids are still being filled.
      this.requestLocation();

      // Cached categories under key "2005"; loaded in the background when absent
      try {
         this.databaseHelper.openDatabase();
         value = this.databaseHelper.getValue("2005");
         this.databaseHelper.close();
         // The value "0" marks an absent cache, and MartRunnable with mode 0 is started to fetch
         // the data.
         if (value.equals("0")) {
            new Thread(new MartRunnable(this, 0)).start();
         } else {
            JSONObject categoryJson = new JSONObject(value);
            if (categoryJson.has("data_category")) {
               JSONArray categoryArray = categoryJson.getJSONArray("data_category");
               // An empty array leaves customCategories null and starts no thread, so the custom
               // grid stays empty.
               if (categoryArray.length() != 0) {
                  this.customCategories = new CategoryItem[categoryArray.length()];

                  for(int i = 0; i < categoryArray.length(); ++i) {
                     String categoryId = categoryArray.getJSONObject(i).getString("id_category_merchant");
                     String categoryName = categoryArray.getJSONObject(i).getString("name");
                     // Images start as null and are filled in later by the loader that
                     // setupCustomCategories starts.
                     this.customCategories[i] = new CategoryItem(categoryId, null, categoryName);
                  }

                  if (this.customCategories != null) {
                     this.setupCustomCategories();
                  }
               }
            } else {
               new Thread(new MartRunnable(this, 0)).start();
            }
         }
      } catch (Exception e) {
      }

      // Cached promo slides under key "1005"; loaded in the background when absent
      try {
         this.databaseHelper.openDatabase();
         value = this.databaseHelper.getValue("1005");
         this.databaseHelper.close();
         // When both caches are absent, each block starts its own MartRunnable thread, so two can
         // run at once.
         if (value.equals("0")) {
            new Thread(new MartRunnable(this, 0)).start();
         } else {
            JSONObject promoJson = new JSONObject(value);
            if (promoJson.has("data_form_promo")) {
               JSONArray promoArray = promoJson.getJSONArray("data_form_promo");
               if (promoArray.length() != 0) {
                  // The array is sized before it is filled, and promoCount is set at the same
                  // time, so the pager never sees a count larger than the rows.
                  promoSlides = new String[promoArray.length()][3];
                  promoCount = promoArray.length();

                  for(int i = 0; i < promoArray.length(); ++i) {
                     promoSlides[i][0] = promoArray.getJSONObject(i).getString("id_slide_promo");
                     promoSlides[i][1] = promoArray.getJSONObject(i).getString("versi");
                     promoSlides[i][2] = promoArray.getJSONObject(i).getString("target");
                  }

                  // In slow mode the slide rows are parsed but no bitmaps are loaded, so the
                  // loading placeholder stays.
                  if (!this.slowConnection) {
                     new Thread(new MartLoader(this, 0)).start();
                  }
               }
            } else {
               new Thread(new MartRunnable(this, 0)).start();
            }
         }
      } catch (Exception e) {
      }

   }

   @Override
   public final void onDestroy() {
      try {
         // Stops GPS callbacks that would otherwise write to this activity and the database after
         // it is gone.
         if (this.locationManager != null && this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
         }
      } catch (Exception e) {
      }

      try {
         if (this.handler != null) {
            // A null token removes every pending callback and message, so no posted work runs
            // after destruction.
            this.handler.removeCallbacksAndMessages((Object)null);
         }
      } catch (Exception e) {
      }

      super.onDestroy();
   }

   @Override
   public final void onBackPressed() {
      try {
         this.leavingFlag = true;
      } catch (Exception e) {
      }

      // Back always opens Home as a new activity and finishes this one, instead of returning to
      // whatever was below it.
      Intent intent = new Intent(this, Home.class);
      this.startActivity(intent);
      this.finish();
   }

   public final void startSearch() {
      try {
         this.leavingFlag = true;
      } catch (Exception e) {
      }

      // The keyword is read before the field is cleared, so the text is still there when the
      // screen returns.
      String keyword = this.searchField.getText().toString();
      this.searchField.setText("");
      Intent intent = new Intent(this, SearchMerchant.class);
      // Service type 5 is passed to the search screen, and this activity is not finished, so back
      // from search comes here.
      intent.putExtra("tipe_layanan", 5);
      intent.putExtra("kata_kunci", keyword);
      this.startActivity(intent);
   }

   public final void requestLocation() {
      try {
         // Any result other than 0 (granted) asks for permission with request code 1, and
         // onRequestPermissionsResult calls this method again once permission is granted.
         if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
         } else {
            this.locationManager = (LocationManager)this.getSystemService("location");
            // Only the GPS provider is used; when it is disabled, no listener is registered and
            // the position from onCreate stays.
            if (this.locationManager != null && this.locationManager.isProviderEnabled("gps")) {
               this.locationListener = new LocationListener() {
                  @Override
                  public final void onLocationChanged(Location location) {
                     try {
                        ServiceMart.this.latitude = location.getLatitude();
                        ServiceMart.this.longitude = location.getLongitude();
                        // The coordinates are updated on every fix, even those that are not
                        // stored.
                        ++ServiceMart.this.locationUpdateCount;
                        // Store the fix and stop listening once it is accurate enough or after enough updates
                        if (ServiceMart.this.locationUpdateCount > 10 || location.getAccuracy() < 50.0F) {
                           ServiceMart.this.databaseHelper.openDatabase();
                           DatabaseHelper helper = ServiceMart.this.databaseHelper;
                           ServiceMart activity = ServiceMart.this;
                           // Stored as whole micro-degrees with the fraction dropped; for example,
                           // -6.1234567 becomes "-6123456", the form onCreate divides back by one
                           // million.
                           helper.updateExtras(String.valueOf((int)(activity.latitude * 1000000.0D)), String.valueOf((int)(ServiceMart.this.longitude * 1000000.0D)));
                           ServiceMart.this.databaseHelper.close();
                           if (ServiceMart.this.locationManager != null && ServiceMart.this.locationListener != null) {
                              ServiceMart.this.locationManager.removeUpdates(ServiceMart.this.locationListener);
                           }
                        }
                     } catch (Exception e) {
                     }

                  }

                  @Override
                  public final void onProviderDisabled(String provider) {
                  }

                  @Override
                  public final void onProviderEnabled(String provider) {
                  }

                  @Override
                  public final void onStatusChanged(String provider, int status, Bundle extras) {
                  }
               };
               // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
               // produces.
               this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.locationListener);
            }
         }
      } catch (Exception e) {
      }

   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 1) {
         // A denied or cancelled request leaves location tracking off until the screen is created
         // again.
         if (grantResults.length > 0 && grantResults[0] == 0) {
            this.requestLocation();
            return;
         }
      } else {
         return;
      }

   }

   /**
    * Requires customCategories to be filled; it binds the grid, sets the item listener with mode 1
    * and, unless in slow mode, starts MartLoader with mode 1 to fill in the images.
    */
   public final void setupCustomCategories() {
      try {
         this.customCategoryAdapter = new CategoryAdapter(this, R.layout.inc_grid_category_custom, this.customCategories);
         this.customCategoryGrid.setAdapter(this.customCategoryAdapter);
         this.customCategoryGrid.setOnItemClickListener(new MerchantItemClickListener(this, 1));
         if (!this.slowConnection) {
            new Thread(new MartLoader(this, 1)).start();
            return;
         }
      } catch (Exception e) {
      }

   }

   public static final class CategoryItem {
      public final String id;
      /**
       * Not final because images are set after the item is created and shown.
       */
      public Bitmap image;
      public final String name;

      public CategoryItem(String id, Bitmap image, String name) {
         this.id = id;
         this.image = image;
         this.name = name;
      }
   }

   /**
    * Requires an Activity as its context, because getView casts the context to get a layout
    * inflater.
    */
   public static final class CategoryAdapter extends ArrayAdapter<CategoryItem> {
      public final int layoutResId;
      public final Context context;
      /**
       * The same array the caller passed in, so images later written into its items appear the
       * next time a row is drawn.
       */
      public final CategoryItem[] items;

      public CategoryAdapter(Context context, int layoutResId, CategoryItem[] items) {
         super(context, layoutResId, items);
         this.layoutResId = layoutResId;
         this.context = context;
         this.items = items;
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
         CategoryViewHolder holder;
         // New rows are inflated once and cache their child views in a tag; recycled rows reuse
         // that holder and skip findViewById.
         if (convertView == null) {
            convertView = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResId, parent, false);
            holder = new CategoryViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.IVGambarMenu);
            holder.nameView = (TextView)convertView.findViewById(R.id.TVNamaMenu);
            convertView.setTag(holder);
         } else {
            holder = (CategoryViewHolder)convertView.getTag();
         }

         CategoryItem item = this.items[position];
         // A null image clears the row's picture until a bitmap is set.
         holder.imageView.setImageBitmap(item.image);

         holder.nameView.setText(item.name);
         return convertView;
      }

      public static final class CategoryViewHolder {
         public ImageView imageView;
         public TextView nameView;

      }
   }

   public static final class PromoPagerAdapter extends FragmentStatePagerAdapter {
      public PromoPagerAdapter(FragmentManager manager) {
         super(manager);
      }

      @Override
      public final int getCount() {
         // Read on each call, so the count follows whatever onCreate last stored in the static
         // field.
         return ServiceMart.promoCount;
      }

      @Override
      public final Fragment getItem(int position) {
         new PromoSlideFragment();
         Fragment fragment = new PromoSlideFragment();

         try {
            Bundle arguments = new Bundle();
            // Only the position is passed; the fragment looks up its slide data in the static
            // arrays.
            arguments.putInt("position", position);
            fragment.setArguments(arguments);
         } catch (Exception e) {
         }

         return fragment;
      }
   }

   public static class PromoSlideFragment extends Fragment {
      public static final int defaultPosition = 0;

      @Override
      public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.inc_slider_promo, container, false);

         try {
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            int position = this.getArguments().getInt("position");
            // If the arrays are not yet filled, the exception is caught and the slide shows the
            // inflated layout as it is; if only the bitmaps are missing, the click listener is
            // already set but no image is shown.
            String target = ServiceMart.promoSlides[position][2];
            imageView.setOnClickListener(new SubscribeClickListener(3, this, target));
            imageView.setImageBitmap(ServiceMart.promoBitmaps[position]);
         } catch (Exception e) {
         }

         return view;
      }
   }
}
