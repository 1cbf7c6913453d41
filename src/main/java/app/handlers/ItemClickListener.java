/*
 * Serves as the list click listener for several screens, with action naming the activity that owns
 * the AdapterView. The clicked position indexes that activity's backing array. Picking a driver or
 * a coupon returns it to the caller with RESULT_OK and finishes the activity. A history row opens
 * DetailOrder for that order, and an inbox row loads its detail. Any other action fills
 * ServiceSend's destination from a saved address and may advance its booking step. Each cast works
 * only when the listener was built with the activity that matches its action.
 */
package app.handlers;

import android.view.WindowManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ChooseDriver;
import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Inbox;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.ServiceSend;

public final class ItemClickListener
        implements AdapterView.OnItemClickListener {
    /**
     * Cast in onItemClick to the type that action implies; a mismatch throws ClassCastException.
     */
    public final AppCompatActivity activity;
    public final int action;

    public ItemClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int flag, long currentAddress) {
        switch (this.action) {
            case 0:
                ChooseDriver driver = (ChooseDriver) this.activity;
                try {
                    // Sits in its own try, so a failure here doesn't stop the driver from being
                    // returned.
                    driver.cancelled = true;
                } catch (final Exception ignored) {
                }
                ChooseDriver.DriverInfo arrayDriver = driver.drivers[flag];
                final Intent intent = new Intent();
                intent.putExtra("id_driver_rec", arrayDriver.driverId);
                intent.putExtra("nama_driver_rec", arrayDriver.driverName);
                // ServiceRideResultCallback case 1 reads id_driver_rec and nama_driver_rec.
                driver.setResult(Activity.RESULT_OK, intent);
                driver.finish();
                return;
            case 1:
                History history = (History) this.activity;
                try {
                    // The order id is kept on History and also passed in the intent.
                    history.selectedOrderId = history.completedOrders[flag].orderId;
                    Intent historyIntent = new Intent(history, DetailOrder.class);
                    historyIntent.putExtra("FromInvoice", 0);
                    historyIntent.putExtra("id_transaksi", history.selectedOrderId);
                    // Any failure here, such as a position past the end of completedOrders, is
                    // swallowed and no screen opens.
                    history.startActivity(historyIntent);
                } catch (final Exception ignored) {
                }
                return;
            case 2: {
                Inbox inbox = (Inbox) this.activity;
                // Stores the row's code first, so inboxId already belongs to this row when
                // loadInboxDetail runs.
                inbox.inboxId = inbox.items[flag].code;
                inbox.loadInboxDetail();
                return;
            }
            case 3: {
                KuponPromo promo = (KuponPromo) this.activity;
                KuponPromo.Coupon boxItem = promo.coupons[flag];
                final Intent promoIntent = new Intent();
                // The caller receives both the coupon id and its promo code.
                promoIntent.putExtra("id_kupon_promo", boxItem.id);
                promoIntent.putExtra("kode_promo", boxItem.code);
                promo.setResult(Activity.RESULT_OK, promoIntent);
                promo.finish();
                return;
            }
            default:
                ServiceSend selected = (ServiceSend) this.activity;
                // Copies the chosen history entry's name and coordinates into the destination
                // fields and the input box, then hides the keyboard.
                selected.toAddress = selected.historyItems[flag].name;
                selected.toLat = selected.historyItems[flag].latitude;
                selected.toLng = selected.historyItems[flag].longitude;
                selected.toEditText.setText(selected.toAddress);
                selected.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Only step 1 moves to step 2, showing the origin panel and hiding the destination
                // panel and the order scroll view; at other steps only the destination changes.
                if (selected.step == 1) {
                    selected.step = 2;
                    selected.fromContainer.setVisibility(View.VISIBLE);
                    selected.toContainer.setVisibility(View.GONE);
                    selected.orderScrollView.setVisibility(View.GONE);

                    // A locationSet of 0 means there is no origin yet, so the current position
                    // becomes the origin and drivers are loaded; setting it to 1 skips this on
                    // later picks.
                    if (selected.locationSet == 0) {
                        selected.locationSet = 1;
                        selected.fromLat = selected.currentLat;
                        selected.fromLng = selected.currentLng;
                        selected.loadDrivers();
                    }
                }

        }
    }
}
