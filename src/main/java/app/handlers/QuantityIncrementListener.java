/*
 * Raises the quantity shown in qtyView by one, stores it on the item at selectedIndex, and adds
 * that item's price to the running total.
 */
package app.handlers;

import android.view.View;
import android.widget.TextView;

import com.lordedor.indojek.ChooseMenu;

import java.util.Locale;

public final class QuantityIncrementListener implements View.OnClickListener {
    public final TextView qtyView;
    public final ChooseMenu menu;

    public QuantityIncrementListener(ChooseMenu menu, TextView qtyView) {
        this.menu = menu;
        this.qtyView = qtyView;
    }

    @Override
    public void onClick(View v) {
        ChooseMenu owner = menu;
        TextView qty = qtyView;
        // The current count is read back from the TextView, so its text must parse as an integer.
        int qtyToAdd = Integer.parseInt(qty.getText().toString()) + 1;
        qty.setText(String.valueOf(qtyToAdd));

        int position = owner.selectedIndex;
        owner.menuItems[position].quantity = qtyToAdd;

        owner.totalPrice += owner.menuItems[position].price;
        // Groups digits with US commas, then swaps them for dots; for example 1234567 shows as Rp.
        // 1.234.567.
        owner.totalPriceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", owner.totalPrice).replace(',', '.')));
    }
}
