/*
 * Handles three controls on the rental screen: 0 navigates back, 1 opens the location picker in
 * mode 2 at the current coordinates, and any other action validates the booking and submits it on
 * a background thread via RentTask. The submit branch packs booking, category, variant, schedule
 * and payment mode into destinationAddress before the task starts.
 */
package app.handlers;

import android.view.WindowManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRent;

public final class ServiceRentClickListener implements View.OnClickListener {
    public final ServiceRent rent;
    public final int action;

    public ServiceRentClickListener(ServiceRent rent, int action) {
        this.action = action;
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                rent.navigateBack();
                return;
            }
            case 1: {
                Intent intent = new Intent(rent, ChooseLocation.class);
                intent.putExtra("mode", 2);
                intent.putExtra("curlat", rent.curLatitude);
                intent.putExtra("curlng", rent.curLongitude);
                intent.putExtra("ShowAutoComplete", 0);
                // The picker's result comes back through activityLauncher.
                rent.activityLauncher.launch(intent);
                return;
            }
            default: {
                try {
                    // Every field must be set: a non-empty pickup address, nonzero destination
                    // coordinates, and non-empty variant, time and payment mode; any missing one
                    // shows a toast instead.
                    if (!rent.pickupAddress.equals("") && rent.destLatitude != 0.0 && rent.destLongitude != 0.0
                            && !rent.variantId.equals("") && !rent.rentTime.equals("") && !rent.paymentMode.equals("")) {
                        rent.pickupTitle = rent.detailToInput.getText().toString().replaceAll("'", "");
                        rent.returnTitle = rent.userNoteInput.getText().toString().replaceAll("'", "");
                        rent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Colons are removed so they cannot clash with the ':' separator below,
                        // e.g. a time of "14:30" becomes "1430".
                        String schedule = (rent.rentDate + " " + rent.rentTime).replaceAll(":", "");
                        // Order detail is sent as one delimited string
                        rent.destinationAddress = (rent.bookingTitle + "|" + rent.categoryTitle + ":" + rent.variantId + ":" + schedule
                                + ":1:" + rent.paymentMode).replaceAll("'", "");
                        rent.loadingLayout.setVisibility(View.VISIBLE);
                        new Thread(new RentTask(rent, 0)).start();
                    } else {
                        Toast.makeText(rent, rent.getResources().getString(R.string.ServiceRentFormEmpty), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}
