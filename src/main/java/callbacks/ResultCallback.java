/*
 * Handles the result of a promo-picking screen. On RESULT_OK with data it stores the promo id,
 * shows the promo code, sets the discount back to zero, shows the loading view and starts
 * DestinationTask with the given mode on a new thread.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.ChooseDestination;

import app.handlers.DestinationTask;

/**
 * Receives the promo picked in KuponPromo for ChooseDestination and checks it with DestinationTask
 * mode 2.
 */
public final class ResultCallback implements ActivityResultCallback {

	private final int mode;
	private final ChooseDestination destination;

	public ResultCallback(ChooseDestination destination, int mode){
		this.mode = mode;
		this.destination = destination;
	}

	@Override
	public final void onActivityResult(Object callback) {
		ActivityResult returnPromo = (ActivityResult) callback;
		// A cancelled pick or a result without data leaves the current promo untouched.
		if (returnPromo.getResultCode() != Activity.RESULT_OK) return;
		Intent result = returnPromo.getData();
		if (result == null) return;

		try {
			destination.promoCode = result.getStringExtra("id_kupon_promo");
			destination.promoText.setText(result.getStringExtra("kode_promo"));
			// The earlier discount is cleared here, before the background check starts.
			destination.promoValueText.setText("Rp. 0");
			destination.discountAmount = 0;
			destination.dialogLoading.setVisibility(View.VISIBLE);
			new Thread(new DestinationTask(destination, mode)).start();
		} catch (Exception ex) {}
	}
}
