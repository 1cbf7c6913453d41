package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.ServiceMart;

/**
 * Action 0 goes back to Home and finishes this screen, 1 starts the search, any other value hides
 * the loading view.
 */
public final class ServiceMartClickListener implements View.OnClickListener {
	public final int action;
	public final ServiceMart owner;

	public ServiceMartClickListener(ServiceMart owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		ServiceMart m = this.owner;
		switch (this.action) {
			case 0:
				// back to Home
				try {
					m.leavingFlag = true;
				} catch (Exception err) {}
				m.startActivity(new Intent(m, Home.class));
				m.finish();
				return;

			case 1:
				m.startSearch();
				return;

			default:
				m.dialogLoading.setVisibility(View.GONE);
		}
	}
}
