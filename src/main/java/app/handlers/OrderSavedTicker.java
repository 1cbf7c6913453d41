/*
 * Drives the waiting screen after an order is saved by reposting itself on the activity's handler
 * every 10 seconds. Each run checks waitSeconds against fixed steps: it starts the order task at
 * each step from 20 to 160, shows the cancel button from 60, starts OrderSavedTaskRunnable in mode
 * 1 at 170, and calls showDriverBusy from 180 on. It then adds 10, replays the motor animation and
 * reposts.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.OrderSavedAnimated;

/**
 * Repeating tick, posted again every 10 seconds:
 * - calls startRefreshThread at each step from 20 to 160
 * - shows the cancel button from 60 on
 * - starts OrderSavedTaskRunnable at 170 and calls showDriverBusy from 180 on
 * - advances waitSeconds by 10 and replays the motor animation
 */
public final class OrderSavedTicker implements Runnable {
    /**
     * waitSeconds lives on the activity and is changed here directly, so any other code that
     * writes it shifts this schedule.
     */
    public final OrderSavedAnimated activity;

    public OrderSavedTicker(OrderSavedAnimated activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            OrderSavedAnimated a = activity;
            // These are exact-equality checks. A waitSeconds that is not a multiple of 10 never
            // matches a step: starting at 5, it goes 15, 25 and so on, and only the check for 180
            // or more ever fires.
            if (a.waitSeconds == 20) {
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 30) {
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 40) {
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 50) {
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 60) {
                // Visibility is set again on every step from 60 to 170, so the button stays shown
                // even if something else hides it in between.
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 70) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 80) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 90) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 100) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 110) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 120) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 130) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 140) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 150) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 160) {
                a.cancelButton.setVisibility(View.VISIBLE);
                OrderSavedAnimated.startOrderSavedTask(a);
            }
            if (a.waitSeconds == 170) {
                a.cancelButton.setVisibility(View.VISIBLE);
                // At 170 the work runs as OrderSavedTaskRunnable in mode 1 on a new thread, in
                // place of startOrderSavedTask.
                Thread thread = new Thread(new OrderSavedTaskRunnable(a, 1));
                thread.start();
            }
            if (a.waitSeconds >= 180) {
                // This ticker keeps reposting, so from 180 on showDriverBusy is called again on
                // every tick.
                a.showDriverBusy();
            }
            a.waitSeconds += 10;
            a.motorImage.startAnimation(a.motorAnimation);
            // Stopping the cycle means removing this runnable from the handler. An exception
            // anywhere above skips this repost and ends the cycle without a message.
            a.handler.postDelayed(this, 10000);
        } catch (Exception e) {
        }
    }
}
