/*
 * Click listener for a DetailOrder screen whose flag picks one of three actions. Flag 0 starts a
 * DetailOrderImageTask with flag 1 on a new thread. Flag 1 toggles whether the order's remarks
 * value is stored in the local database and swaps the subscribe button image to match. Any other
 * flag starts a DetailOrderRequest with flag 0, but only when totalText is neither empty nor "0".
 * Both background paths show the loading overlay before the thread starts.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.R;

public final class DetailOrderActionListener implements View.OnClickListener {

    public final int action;
    public final DetailOrder order;

    public DetailOrderActionListener(DetailOrder activity, int flag) {
        this.action = flag;
        this.order = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final DetailOrder order = this.order;
                order.backPressed = false;
                order.dialogLoading.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new DetailOrderImageTask(order, 1));
                thread.start();
                return;
            }

            case 1: {
                final DetailOrder order = this.order;
                // An empty remarks string leaves both the database and the button untouched.
                if (!order.remarks.equals("")) {
                    // Toggle the driver subscription
                    order.db.openDatabase();
                    // The database is opened and closed around each call, so the lookup and the
                    // following add or remove each run in their own session; a count of 0 means
                    // absent, so the click adds it and shows the on image, otherwise it removes it
                    // and shows the off image.
                    int detailCount = order.db.existsRecord(order.remarks);
                    order.db.close();

                    if (detailCount == 0) {
                        order.db.openDatabase();
                        order.db.addIfAbsent(order.remarks);
                        order.db.close();
                        order.subscribeDriverButton.setImageResource(R.mipmap.bt_subscribe_on);
                    } else {
                        order.db.openDatabase();
                        order.db.removeRecord(order.remarks);
                        order.db.close();
                        order.subscribeDriverButton.setImageResource(R.mipmap.bt_subscribe_off);
                    }
                }
                return;
            }

            default: {
                final DetailOrder order = this.order;
                if (!order.totalText.equals("") && !order.totalText.equals("0")) {
                    order.dialogLoading.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new DetailOrderRequest(order, 0));
                    thread.start();
                }
            }
        }
    }
}
