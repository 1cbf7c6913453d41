/*
 * Click listener shared by the ServiceCar and ServiceRide screens that shows one layout, hides
 * another and clears any second destination. The flag decides how the stored activity is cast: 0
 * treats it as ServiceCar and any other value as ServiceRide, so pairing a flag with the other
 * activity type throws a ClassCastException on click.
 */
package app.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceRide;

public final class ServiceLayoutClickListener implements View.OnClickListener {

    public final int action;
    public final AppCompatActivity activity;
    public final RelativeLayout shownLayout;
    public final RelativeLayout hiddenLayout;

    public ServiceLayoutClickListener(AppCompatActivity activity, RelativeLayout layout, RelativeLayout viewLayout, int flag) {
        this.action = flag;
        this.activity = activity;
        this.shownLayout = layout;
        this.hiddenLayout = viewLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final ServiceCar activity = (ServiceCar) this.activity;
                final RelativeLayout shownLayout = this.shownLayout;
                final RelativeLayout hiddenLayout = this.hiddenLayout;
                shownLayout.setVisibility(View.VISIBLE);
                hiddenLayout.setVisibility(View.GONE);
                // When a second destination is set, its address, coordinates and both text inputs
                // are reset, and fetchRoute recomputes the route without it; an empty to2Address
                // skips all of this.
                if (!activity.to2Address.equals("")) {
                    activity.to2Address = "";
                    activity.to2Lat = 0;
                    activity.to2Lng = 0;
                    activity.to2Input.setText("");
                    activity.to2DetailInput.setText("");
                    activity.fetchRoute();
                }
                return;
            }

            default: {
                final ServiceRide activity = (ServiceRide) this.activity;
                final RelativeLayout shownLayout = this.shownLayout;
                final RelativeLayout hiddenLayout = this.hiddenLayout;
                shownLayout.setVisibility(View.VISIBLE);
                hiddenLayout.setVisibility(View.GONE);
                // The same reset for ServiceRide, keyed on tempFrom and ending with updateRoute.
                if (!activity.tempFrom.equals("")) {
                    activity.tempFrom = "";
                    activity.stop_lat = 0;
                    activity.stop_lng = 0;
                    activity.ETTo2.setText("");
                    activity.ETDetailTo2.setText("");
                    activity.updateRoute();
                }
            }
        }
    }
}
