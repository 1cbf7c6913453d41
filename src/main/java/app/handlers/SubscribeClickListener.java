package app.handlers;

import android.view.View;
import android.widget.TextView;

import com.lordedor.indojek.ChooseMenu;

import java.util.Locale;

/**
 * Mode 0: the menu dialog's minus button (target ChooseMenu, arg the quantity view). Mode 1: like
 * or unlike a menu row (target MenuAdapter, arg the row holder). Modes 2 and 3: promo slide taps
 * of ServiceFood and ServiceMart (arg the slide's target), which have no action.
 */
public final class SubscribeClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object arg;

    public SubscribeClickListener(int mode, Object target, Object arg) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                ChooseMenu owner = (ChooseMenu) target;
                TextView qty = (TextView) arg;
                int qtyLeft = Integer.parseInt(qty.getText().toString());
                // The quantity never goes below zero.
                if (qtyLeft > 0) {
                    qtyLeft--;
                    qty.setText(String.valueOf(qtyLeft));
                    int position = owner.selectedIndex;
                    owner.menuItems[position].quantity = qtyLeft;
                    owner.totalPrice -= owner.menuItems[position].price;
                    owner.totalPriceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", owner.totalPrice).replace(',', '.')));
                }
                return;
            }
            case 1: {
                ChooseMenu.MenuAdapter adapter = (ChooseMenu.MenuAdapter) target;
                ChooseMenu owner = (ChooseMenu) adapter.context;
                ChooseMenu.MenuItem item = adapter.items[owner.menuListView.getPositionForView(v)];
                // Endpoint 1 likes the item, any other value unlikes it.
                int endpoint;
                if (item.favorite == 0) {
                    item.favorite = 1;
                    item.likeCount++;
                    endpoint = 1;
                } else {
                    item.favorite = 0;
                    item.likeCount--;
                    endpoint = 0;
                }
                adapter.notifyDataSetChanged();
                new Thread(new MenuRequestTask(owner, item.code, endpoint)).start();
                return;
            }
            default:
        }
    }
}
