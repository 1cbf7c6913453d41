package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.ServiceFood;

/**
 * Action 0 goes back to Home and finishes this screen, 1 starts the search, any other value hides
 * the loading view.
 */
public final class ServiceFoodClickListener implements View.OnClickListener {
	public final int action;
	public final ServiceFood owner;

	public ServiceFoodClickListener(ServiceFood owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		ServiceFood m = this.owner;
		switch (this.action) {
			case 0:
				// back to Home
				try {
					m.navigatingAway = true;
				} catch (Exception err) {}
				m.startActivity(new Intent(m, Home.class));
				m.finish();
				return;

			case 1:
				m.submitSearch();
				return;

			default:
				m.loadingDialog.setVisibility(View.GONE);
		}
	}
}
