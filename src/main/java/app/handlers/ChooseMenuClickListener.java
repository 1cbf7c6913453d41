/*
 * Handles clicks on the menu-ordering screen. Each button gets its own listener, and the action
 * code given at construction picks what the click does. Action 0 shows the loading view, clears
 * the exiting flag and reloads the menu by running MenuLoader on a new thread. Action 1 opens the
 * merchant detail screen. Any other value checks the order and passes it on to the destination
 * picker.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.DetailMerchant;
import com.lordedor.indojek.R;

public final class ChooseMenuClickListener implements View.OnClickListener {
	public final int action;
	public final ChooseMenu owner;

	public ChooseMenuClickListener(ChooseMenu owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		ChooseMenu m = this.owner;
		switch (this.action) {
			case 0:
				m.exiting = false;
				m.loadingDialog.setVisibility(View.VISIBLE);
				new Thread(new MenuLoader(m, 0)).start();
				return;

			case 1:
				// klik lihat detail merchant
				Intent i = new Intent(m, DetailMerchant.class);
				i.putExtra("id_merchant", m.merchantId);
				m.startActivity(i);
				return;

			default:
				// When orderStep is anything other than 1, the click only shows the
				// merchant-closed message.
				if (m.orderStep == 1) {
					// Builds orderSummary from the current cart, so it must run before the check
					// below reads it.
					m.buildOrderSummary();
					// A zero coordinate or a zero total counts as missing data, the same as an
					// empty string, and stops the order with the cart-empty message.
					if (
						m.merchantName.equals("")
						|| m.merchantAddress.equals("")
						|| m.userLatitude == 0.0
						|| m.userLongitude == 0.0
						|| m.totalPrice == 0
						|| m.orderSummary.equals("")
					) {
						Toast.makeText(m, m.getResources().getString(R.string.ChooseMenuCartEmpty), Toast.LENGTH_LONG).show();
						return;
					}

					// switch to ChooseDestination activity
					try {
						// ChooseMenuTask's photo loop reads this flag and stops fetching images
						// once it is true.
						m.exiting = true;
					} catch (Exception err) {}
					Intent intent = new Intent(m, ChooseDestination.class);
					intent.putExtra("tipe_layanan", m.serviceType);
					intent.putExtra("id_merchant", m.merchantId);
					// Both values go in one string, e.g. name "A" and address "B" give "A (B)".
					intent.putExtra("from_address", (m.merchantName + " (" + m.merchantAddress + ")"));
					intent.putExtra("from_latitude", m.userLatitude);
					intent.putExtra("from_longitude", m.userLongitude);
					intent.putExtra("detail", m.orderSummary);
					m.startActivity(intent);
				} else {
					Toast.makeText(m, m.getResources().getString(R.string.ChooseMenuMerchantClosed), Toast.LENGTH_LONG).show();
				}
		}
	}
}
