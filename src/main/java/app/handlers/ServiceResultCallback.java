/*
 * Receives activity results for the ServiceRide screen, and the mode given at construction decides
 * how. Mode 0 takes a destination address and coordinates and advances the booking state. Any
 * other mode takes a promo coupon, resets the shown discount and starts RideBackgroundTask mode 3
 * on a new thread. Both modes ignore results that are not RESULT_OK or that carry no data, and
 * both swallow any exception thrown while applying them.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.ServiceRide;

public final class ServiceResultCallback implements ActivityResultCallback {

	private final int mode;
	private final ServiceRide ride;

	public ServiceResultCallback(ServiceRide ride, int mode){
		this.mode = mode;
		this.ride = ride;
	}

	@Override
	public final void onActivityResult(Object callback) {
		switch (this.mode){
			case 0:
				ActivityResult returnSearch = (ActivityResult) callback;

				if (returnSearch.getResultCode() != Activity.RESULT_OK) return;
				Intent intent = returnSearch.getData();
				if (intent == null) return;

				try {
					ride.alamatTo = intent.getStringExtra("address");
					// Missing coordinates default to 0.0.
					ride.to_lat = intent.getDoubleExtra("latitude", 0.0);
					ride.to_lng = intent.getDoubleExtra("longitude", 0.0);

					ride.ETTo.setText(ride.alamatTo);
					ride.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					// In state 1 the destination moves the screen to state 2. If no origin was set
					// yet, the origin takes the current position and refreshDriver runs. In any
					// other state, updateRoute is called instead.
					if (ride.state == 1) {
						ride.state = 2;
						ride.InitiateFromLayout.setVisibility(View.VISIBLE);
						ride.InitiateToLayout.setVisibility(View.GONE);
						ride.BookCard.setVisibility(View.GONE);

						if (ride.initialLokasi == 0) {
							ride.initialLokasi = 1;
							ride.from_lat = ride.current_lat;
							ride.from_lng = ride.current_lng;
							ride.refreshDriver();
						}
					} else ride.updateRoute();
				} catch (Exception ex) {}
				break;

			default:
				ActivityResult returnPromo = (ActivityResult) callback;

				if (returnPromo.getResultCode() != Activity.RESULT_OK) return;
				Intent result = returnPromo.getData();
				if (result == null) return;

				try {
					ride.promoCode = result.getStringExtra("id_kupon_promo");
					String name = result.getStringExtra("kode_promo");

					ride.TVOpsiPromo.setText(name);
					// The shown promo value and diskon are set to zero before the background task
					// starts, so a discount from an earlier coupon is not kept while it runs.
					ride.TVNilaiPromo.setText("Rp. 0");
					ride.diskon = 0;
					ride.LoadingLayout.setVisibility(View.VISIBLE);
					new Thread(new RideBackgroundTask(ride, 3)).start();
				} catch (Exception ex) {}
				break;
		}
	}
}
