/*
 * Runs UI-thread updates for the driver subscription screen. Action 0 hides the loading view and
 * loads nearby drivers. Any other value tells the driver adapter its data changed. Exceptions in
 * either branch are swallowed.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.DriverSubscribe;

public final class DriverSubscribeRunnable implements Runnable {
	public final int action;
	public final DriverSubscribe owner;

	public DriverSubscribeRunnable(DriverSubscribe owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		DriverSubscribe m = this.owner;
		switch (this.action) {
			case 0:
				try {
					m.loadingDialog.setVisibility(View.GONE);
					m.loadNearDrivers();
				} catch (Exception err) {}
				return;

			default:
				try { m.driverAdapter.notifyDataSetChanged(); } catch (Exception err) {}
		}
	}
}
