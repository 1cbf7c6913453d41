/*
 * Routes a click on the ChooseLocation screen by the mode fixed at construction. Mode 0 cancels
 * with an empty result intent and closes the screen. Mode 1 takes the map camera's centre as the
 * chosen point, clears the address, shows the loading view and starts a background thread. Any
 * other mode opens SavedLocation.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.SavedLocation;
import com.google.android.gms.maps.model.CameraPosition;

public final class ChooseLocationClickListener implements View.OnClickListener {

	private final int mode;
	private final ChooseLocation chooseLocation;

	public ChooseLocationClickListener(ChooseLocation chooseLocation, int mode){
		this.mode = mode;
		this.chooseLocation = chooseLocation;
	}

	@Override
	public final void onClick(View v) {
		switch (this.mode){
			case 0:
				chooseLocation.setResult(Activity.RESULT_CANCELED, new Intent());
				chooseLocation.finish();
				break;

			case 1:
				// state works as a guard: only state 0 goes on, and it becomes 1 at once, so
				// repeated taps start no second thread while the first one runs.
				if(chooseLocation.state != 0) return;
				chooseLocation.state = 1;

				CameraPosition cameraPos = chooseLocation.map.getCameraPosition();
				chooseLocation.latitude = cameraPos.target.latitude;
				chooseLocation.longitude = cameraPos.target.longitude;
				chooseLocation.address="";

				chooseLocation.loadingView.setVisibility(View.VISIBLE);
				new Thread(new androidx.activity.g_2(chooseLocation, 5)).start();
				break;

			default:
				Intent intent = new Intent(chooseLocation, SavedLocation.class);
				chooseLocation.startActivity(intent);
				break;
		}
	}
}
