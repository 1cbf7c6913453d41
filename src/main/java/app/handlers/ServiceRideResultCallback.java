/*
 * Receives activity results for the ride booking screen, with action naming the picker they came
 * from. Action 0 takes a pickup address and coordinates, resets the driver option, refreshes the
 * route and may move the screen from state 2 to 3. Action 1 applies a chosen driver according to
 * indexOpsiDriver. Any other action sets the stop point and refreshes the route. The other
 * branches use the same guard as case 0, and each swallows exceptions raised while applying a
 * result.
 */
package app.handlers;

import android.view.WindowManager;
import android.app.Activity;
import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRide;

public final class ServiceRideResultCallback
        implements ActivityResultCallback {
    public final int action;
    public final ServiceRide ride;

    public ServiceRideResultCallback(ServiceRide ride, int action) {
        this.action = action;
        this.ride = ride;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.action) {
            case 0: {
                final ServiceRide ride = this.ride;
                final ActivityResult activityResult = (ActivityResult) result;

                // A cancelled result or a missing intent leaves every field untouched.
                if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                    try {
                        ride.alamatDari = activityResult.getData().getStringExtra("address");
                        // Missing coordinate extras become 0.0 instead of failing.
                        ride.from_lat = activityResult.getData().getDoubleExtra("latitude", 0.0);
                        ride.from_lng = activityResult.getData().getDoubleExtra("longitude", 0.0);
                        ride.ETFrom.setText(ride.alamatDari);
                        final String[] arrayDriverKhusus = ride.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);

                        // A new pickup resets the driver choice to the first option, with index 0
                        // and an empty optionDriver, so a driver picked for the old pickup is
                        // dropped.
                        ride.indexOpsiDriver = 0;
                        ride.optionDriver = "";
                        ride.ETOpsiDriver.setText(arrayDriverKhusus[0]);
                        ride.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Called after both coordinates are stored.
                        ride.updateRoute();

                        // Moving from state 2 to 3 hides the pickup and destination entry layouts
                        // and shows the booking card; at any other state only the route refreshes.
                        if (ride.state == 2) {
                            ride.state = 3;
                            ride.InitiateFromLayout.setVisibility(View.GONE);
                            ride.InitiateToLayout.setVisibility(View.GONE);
                            ride.BookCard.setVisibility(View.VISIBLE);
                        }
                    } catch (final Exception ignored) {
                    }
                }

                return;
            }
            case 1: {
                final ServiceRide ride2 = this.ride;
                final ActivityResult value = (ActivityResult) result;
                if (value.getResultCode() == Activity.RESULT_OK && value.getData() != null) {
                    try {
                        // A missing name comes back null, which makes case 1's equals call throw;
                        // the catch absorbs it and skips the keyboard call.
                        final String stringExtra = value.getData().getStringExtra("nama_driver_rec");
                        // Set from the result first; cases 0 and 2 overwrite it, so only case 1
                        // keeps the returned id.
                        ride2.optionDriver = value.getData().getStringExtra("id_driver_rec");

                        // indexOpsiDriver decides how the pick is shown; a value outside 0 to 2
                        // keeps the returned id and leaves the option text unchanged.
                        switch (ride2.indexOpsiDriver) {
                            case 0: {
                                final String[] arrayDriverKhusus = ride2.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                                ride2.ETOpsiDriver.setText(arrayDriverKhusus[0]);
                                ride2.optionDriver = "";
                                break;
                            }
                            case 1:
                                // An empty name leaves the option text as it was, while
                                // optionDriver still holds the returned id.
                                if (!stringExtra.equals("")) {
                                    ride2.ETOpsiDriver.setText(stringExtra);
                                    break;
                                }
                                break;
                            case 2: {
                                final String[] arrayDriverKhusus2 = ride2.getResources().getStringArray(R.array.ArrayOpsiDriverKhusus);
                                ride2.ETOpsiDriver.setText(arrayDriverKhusus2[2]);
                                // Option 2 stores the fixed code "P" instead of a driver id.
                                ride2.optionDriver = "P";
                                break;
                            }
                        }

                        ride2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (final Exception ignored) {
                    }
                }

                return;
            }
            default:
                final ServiceRide ride = this.ride;
                final ActivityResult value = (ActivityResult) result;

                if (value.getResultCode() == Activity.RESULT_OK && value.getData() != null) {
                    try {
                        ride.tempFrom = value.getData().getStringExtra("address");
                        ride.stop_lat = value.getData().getDoubleExtra("latitude", 0.0);
                        ride.stop_lng = value.getData().getDoubleExtra("longitude", 0.0);
                        // The stop address goes into tempFrom and the second destination box.
                        ride.ETTo2.setText(ride.tempFrom);
                        ride.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Unlike case 0, a stop pick triggers no driver reset and no state change.
                        ride.updateRoute();
                    } catch (final Exception ignored) {
                    }
                }
        }
    }
}
