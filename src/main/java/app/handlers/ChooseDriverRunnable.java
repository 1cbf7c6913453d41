/*
 * Runnable that updates a ChooseDriver screen in one of two ways chosen by the flag: 0 hides the
 * loading overlay and reloads nearby drivers, and any other value refreshes the driver list
 * adapter.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.ChooseDriver;

public final class ChooseDriverRunnable implements Runnable {

    public final int action;
    public final ChooseDriver driver;

    public ChooseDriverRunnable(ChooseDriver context, int flag) {
        this.action = flag;
        this.driver = context;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                final ChooseDriver driver = this.driver;

                // Exceptions are swallowed, so a failure in hiding the overlay or reloading leaves
                // the screen as it is and nothing is reported.
                try {
                    driver.dialogLoading.setVisibility(View.GONE);
                    driver.loadNearbyDrivers();
                } catch (Exception ignored) {
                }
                return;
            }

            default: {
                final ChooseDriver driver = this.driver;
                final int flag = ChooseDriver.DEFAULT_FLAG;

                try {
                    driver.driverAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
