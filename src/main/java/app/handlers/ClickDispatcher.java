/*
 * Dispatches a click to one of several screen actions, chosen by the int mode fixed at
 * construction. Each mode casts the Object target to a different screen type, so a mode paired
 * with the wrong target fails with ClassCastException on the first click. Modes 0 to 6 cover these
 * actions: bump a menu item's quantity and total, hide a loading overlay, start a coupon load
 * thread, go back to Home, send a prepared message, or open a location picker. Any other mode
 * hands the click to the PopupView's handleClick.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.HelperListView;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.OrderSaved;
import com.lordedor.indojek.PoinRewards;
import com.lordedor.indojek.SaldopayTopUp;
import com.lordedor.indojek.SavedLocation;

import inputs.PopupView;

import java.util.Locale;

public final class ClickDispatcher implements View.OnClickListener {

    /**
     * The runtime type of the target must be the one that the switch below expects for this mode.
     */
    public final Object target;
    public final int mode;

    public ClickDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ChooseMenu.MenuAdapter menuAdapter = (ChooseMenu.MenuAdapter) this.target;
                // The clicked button's parent is taken as the list row, and the HelperListView
                // sits three parents above the button. The row's position in that list picks the
                // menu entry.
                View itemView = (View) view.getParent();
                ViewParent itemGroup = itemView.getParent();
                int index = ((HelperListView) itemGroup.getParent()).getPositionForView(itemView);
                ChooseMenu menu = (ChooseMenu) menuAdapter.context;
                // menuItems is indexed twice: once by list position to read an id, and then by
                // that id when the quantity is stored below.
                int menuId = menu.menuItems[index].id;
                ChooseMenu.MenuAdapter.MenuViewHolder viewHolder = (ChooseMenu.MenuAdapter.MenuViewHolder) view.getTag();
                // The new quantity is read back from the row's own text, so text that isn't a
                // number throws NumberFormatException before anything changes. For example, "2"
                // becomes 3.
                int quantity = Integer.parseInt(viewHolder.quantityView.getText().toString()) + 1;
                viewHolder.quantityView.setText(String.valueOf(quantity));
                ChooseMenu.MenuItem item = menu.menuItems[menuId];
                item.quantity = quantity;
                // Each click adds one unit price to the running total, and nothing in this branch
                // subtracts from it.
                int total = menu.totalPrice + item.price;
                menu.totalPrice = total;
                // Worked example: a total of 125000 formats under Locale.US as "125,000", the
                // commas become dots, and the label shows "Rp. 125.000".
                menu.totalPriceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", total).replace(',', '.')));
                return;
            case 1:
                EditAccount editAccount = (EditAccount) this.target;
                editAccount.loadingOverlay.setVisibility(View.GONE);
                return;
            case 2:
                KuponPromo kuphone = (KuponPromo) this.target;
                // The coupon load runs on a new thread so the click returns at once.
                new Thread(new KuponPromoLoadTask(kuphone, 0)).start();
                return;
            case 3:
                OrderSaved order_saved = (OrderSaved) this.target;
                // Kembali ke halaman utama
                order_saved.startActivity(new Intent(order_saved, Home.class));
                // finish removes OrderSaved so that Back from Home does not return to it.
                order_saved.finish();
                return;
            case 4:
                PoinRewards poin = (PoinRewards) this.target;

                try {

                    // Any exception from sending the message is swallowed, so a failure gives the
                    // user no feedback.
                    poin.shareViaWhatsApp("Hallo RIDEGO, saya ingin melakukan TUKAR POIN untuk ID User : " + poin.userName + " a.n " + poin.userToken + ". Terimakasih.");
                } catch (Exception ignored) {
                }
                return;
            case 5:
                SaldopayTopUp saldo_pay = (SaldopayTopUp) this.target;

                try {

                    // The XXXXX placeholders stay in the text for the user to fill in before
                    // sending.
                    saldo_pay.shareToWhatsapp("Hallo RIDEGO, saya ingin melakukan Top Up RIDEGO-PAY untuk ID User : " + saldo_pay.userId + " a.n " + saldo_pay.userName + ", senilai Rp. XXXXX.  Dana Top Up sudah saya transfer dari Nomor Rekening XXXXX. Bukti transfer terlampir. Terimakasih.");
                } catch (Exception ignored) {
                }
                return;
            case 6:
                SavedLocation saved_location = (SavedLocation) this.target;
                Intent chooseLocation = new Intent(saved_location, ChooseLocation.class);
                // The picker gets the saved screen's current coordinates as curlat and curlng. Its
                // result comes back through locationPickerLauncher rather than through
                // startActivity.
                chooseLocation.putExtra("mode", 9);
                chooseLocation.putExtra("curlat", saved_location.latitude);
                chooseLocation.putExtra("curlng", saved_location.longitude);
                chooseLocation.putExtra("ShowAutoComplete", 1);
                saved_location.locationPickerLauncher.launch(chooseLocation);
                return;
            default:
                ((PopupView) this.target).handleClick();
                return;
        }
    }
}
