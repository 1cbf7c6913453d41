/*
 * Click listener with an empty onClick; taps on a view using it do nothing.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.OrderOnProcess;

public final class OrderProcessClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // No action on click
    }
}
