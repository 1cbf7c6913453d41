/*
 * Handles list item taps for six activities. The mode given at construction picks which activity
 * class the stored activity is cast to, so mode and activity must match, or the cast throws
 * ClassCastException. Mode 0 returns a picked location as the ChooseLocation result, mode 1 opens
 * a quantity dialog for a menu item, mode 2 opens the menu of a merchant, and mode 3 shows options
 * for an in-progress order. Mode 4 starts one of six services from Home. Mode 5 and any other mode
 * fill in a ride destination from history. In every mode except 4, position indexes an array held
 * by the activity, which must line up with the list's rows.
 */
package app.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceFood;
import com.lordedor.indojek.ServiceMart;
import com.lordedor.indojek.ServiceRent;
import com.lordedor.indojek.ServiceRide;
import com.lordedor.indojek.ServiceSend;

import java.util.Locale;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {

	private final int mode;
	private final AppCompatActivity activity;

	public ItemClickListener2(AppCompatActivity activity, int mode){
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView< ? > l, View v, int position, long id) {
		switch (this.mode){
			case 0:
				ChooseLocation chooseLocation = (ChooseLocation) activity;
				// An out-of-range position throws ArrayIndexOutOfBoundsException here. The result
				// uses the keys address, latitude and longitude, the same keys
				// ServiceResultCallback mode 0 reads from its returned intent.
				ChooseLocation.LocationItem item = chooseLocation.locations[position];

				Intent resultIntent = new Intent();
				resultIntent.putExtra("address", item.address);
				resultIntent.putExtra("latitude", item.latitude);
				resultIntent.putExtra("longitude", item.longitude);
				chooseLocation.setResult(Activity.RESULT_OK, resultIntent);
				chooseLocation.finish();
				break;

			case 1:
				ChooseMenu chooseMenu = (ChooseMenu) activity;

				// No dialog is shown while slowConnection is set.
				if (chooseMenu.slowConnection) return;
				// A new dialog is built on each tap, with no title bar and a transparent window
				// background, so only the inflated layout draws.
				final Dialog dialog = new Dialog(chooseMenu);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.inc_dialog_choose_menu);

				ImageView picture = (ImageView) dialog.findViewById(R.id.IVFotoMenu);
				ImageView frame = (ImageView) dialog.findViewById(R.id.IVFrame);
				TextView price = (TextView) dialog.findViewById(R.id.TVHarga);
				TextView name = (TextView) dialog.findViewById(R.id.TVNama);
				TextView note = (TextView) dialog.findViewById(R.id.TVDeskripsi);
				Button done = (Button) dialog.findViewById(R.id.BTOK);
				TextView quantity = (TextView) dialog.findViewById(R.id.TVJumlah);
				ImageButton plus = (ImageButton) dialog.findViewById(R.id.BTPlus);
				ImageButton min = (ImageButton) dialog.findViewById(R.id.BTMin);

				Bitmap bitmap = chooseMenu.menuItems[position].photo;
				// Items without a photo hide both the picture and its frame rather than leave an
				// empty image.
				if (bitmap == null) {
					picture.setVisibility(View.GONE);
					frame.setVisibility(View.GONE);
				}
				else picture.setImageBitmap(bitmap);
				// The US locale groups thousands with commas, which are then swapped for dots, so
				// a price of 15000 shows as Rp. 15.000.
				price.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", chooseMenu.menuItems[position].price).replace(',', '.')));
				name.setText(chooseMenu.menuItems[position].name);
				note.setText(chooseMenu.menuItems[position].description);
				quantity.setText(String.valueOf(chooseMenu.menuItems[position].quantity));

				// selectedIndex is stored on chooseMenu, which the plus and minus listeners also
				// receive along with the quantity view. The done button is wired to
				// DialogCancelListener2 mode 0 with this dialog.
				chooseMenu.selectedIndex = position;
				plus.setOnClickListener(new QuantityIncrementListener(chooseMenu, quantity));
				min.setOnClickListener(new SubscribeClickListener(0, chooseMenu, quantity));
				done.setOnClickListener(new DialogCancelListener2(dialog, 0));

				dialog.show();
				break;

			case 2:
				ChooseMerchant chooseMerchant = (ChooseMerchant) activity;

				try {
					chooseMerchant.navigatingToSearch = true;
				} catch (Exception ex) {}

				ChooseMerchant.Merchant merchant = chooseMerchant.merchants[position];
				Intent intent = new Intent(chooseMerchant, ChooseMenu.class);
				// merchant.id must hold an integer string; parseInt throws otherwise, and no catch
				// covers this call. sumber_activity is always 3 from this path.
				intent.putExtra("id_merchant", Integer.parseInt(merchant.id));
				intent.putExtra("sumber_activity", 3);
				intent.putExtra("tipe_layanan", chooseMerchant.serviceType);
				intent.putExtra("id_category", chooseMerchant.categoryId);
				chooseMerchant.startActivity(intent);
				break;

			case 3:
				History history = (History) activity;

				try {
					// A bad index, or a statusCode or vehicleType that is not an integer string,
					// lands in the catch, and showOrderOptions is then skipped. Fields set before
					// the failure keep their new values.
					History.Order order = history.onProgressOrders[position];
					history.selectedOrderId = order.orderId;
					history.menuState = Integer.parseInt(order.statusCode);
					history.orderStatus = Integer.parseInt(history.onProgressOrders[position].vehicleType);

					history.showOrderOptions();
				} catch (Exception ex) {}
				break;

			case 4:
				Home home = (Home) activity;
				Intent intent2;

				// Grid position picks the service: 0 ServiceRide, 1 ServiceCar, 2 ServiceSend, 3
				// ServiceFood, 4 ServiceMart, 5 ServiceRent. Any other position does nothing.
				// After each launch Home finishes.
				switch (position) {
					case 0:
						// A latitude or longitude of exactly 0 makes the tap do nothing. This also
						// rejects real points on the equator or the prime meridian.
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceRide.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						home.startActivity(intent2);
						home.finish();
						break;

					case 1:
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceCar.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						home.startActivity(intent2);
						home.finish();
						break;

					case 2:
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceSend.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						home.startActivity(intent2);
						home.finish();
						break;

					case 3:
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceFood.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						// Only the food and mart services also receive first_start.
						intent2.putExtra("first_start", home.firstStart);
						home.startActivity(intent2);
						home.finish();
						break;

					case 4:
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceMart.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						intent2.putExtra("first_start", home.firstStart);
						home.startActivity(intent2);
						home.finish();
						break;

					case 5:
						if (home.latitude == 0 || home.longitude == 0) return;
						intent2 = new Intent(home, ServiceRent.class);
						intent2.putExtra("curlat", home.latitude);
						intent2.putExtra("curlng", home.longitude);
						home.startActivity(intent2);
						home.finish();
						break;
				}
				break;

			case 5:
				ServiceCar ride = (ServiceCar) activity;
				ServiceCar.HistoryLocation location = ride.historyLocations[position];
				// The chained assignment stores the history name both in toAddress and in the
				// local that fills the destination field.
				String address = ride.toAddress = location.name;
				ride.toLat = location.latitude;
				ride.toLng = location.longitude;

				ride.toInput.setText(address);
				// The keyboard is kept hidden, since the destination field was filled from code
				// and not typed.
				ride.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// A pick in step 1 moves to step 2 and swaps the visible layouts. Only while
				// locationSet is 0 is the start point taken from the current position and
				// showLoading called. locationSet then becomes 1, so later picks keep the start
				// already chosen.
				if (ride.selectionStep == 1) {
					ride.selectionStep = 2;
					ride.fromInitiateLayout.setVisibility(View.VISIBLE);
					ride.toInitiateLayout.setVisibility(View.GONE);
					ride.orderContainer.setVisibility(View.GONE);

					if (ride.locationSet == 0) {
						ride.locationSet = 1;
						ride.fromLat = ride.curLat;
						ride.fromLng = ride.curLng;
						ride.showLoading();
					}
				}
				break;

			default:
				ServiceRide serviceRide = (ServiceRide) activity;
				ServiceRide.HistoryRow historyLocation = serviceRide.historyList[position];
				String dstName = serviceRide.alamatTo = historyLocation.namaLokasi;
				serviceRide.to_lat = historyLocation.lat;
				serviceRide.to_lng = historyLocation.lng;

				serviceRide.ETTo.setText(dstName);
				serviceRide.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// This is the same flow as mode 5, on ServiceRide's fields. State 1 moves to 2,
				// and only while initialLokasi is 0 is the origin set to the current position and
				// refreshDriver called.
				if (serviceRide.state == 1) {
					serviceRide.state = 2;
					serviceRide.InitiateFromLayout.setVisibility(View.VISIBLE);
					serviceRide.InitiateToLayout.setVisibility(View.GONE);
					serviceRide.BookCard.setVisibility(View.GONE);

					if (serviceRide.initialLokasi == 0) {
						serviceRide.initialLokasi = 1;
						serviceRide.from_lat = serviceRide.current_lat;
						serviceRide.from_lng = serviceRide.current_lng;
						serviceRide.refreshDriver();
					}
				}
				break;
		}
	}
}
