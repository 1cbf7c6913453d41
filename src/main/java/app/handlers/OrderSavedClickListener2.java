/*
 * Dialog button handler for OrderSavedAnimated: it shows the loading view and starts
 * OrderSavedTask action 1 on a new thread. Both action branches do the same thing, so the action
 * value doesn't change the outcome.
 */
package app.handlers;

import android.view.View;
import android.content.DialogInterface;

import com.lordedor.indojek.OrderSavedAnimated;

public final class OrderSavedClickListener2
        implements DialogInterface.OnClickListener {
    public final OrderSavedAnimated savedScreen;
    public final int action;

    public OrderSavedClickListener2(OrderSavedAnimated savedScreen, int action) {
        this.action = action;
        this.savedScreen = savedScreen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        OrderSavedAnimated savedAnimated;
        switch (this.action) {
            case 0: {
                savedAnimated = this.savedScreen;
                savedAnimated.loadingDialog.setVisibility(View.VISIBLE);
                // The task runs off the UI thread, and each click starts its own thread, so
                // repeated clicks start repeated tasks.
                final Thread listenThread = new Thread(new OrderSavedTask(savedAnimated, 1));
                listenThread.start();
                break;
            }
            default: {
                savedAnimated = this.savedScreen;
                savedAnimated.loadingDialog.setVisibility(View.VISIBLE);
                final Thread listenThread2 = new Thread(new OrderSavedTask(savedAnimated, 1));
                listenThread2.start();
                break;
            }
        }
    }
}
