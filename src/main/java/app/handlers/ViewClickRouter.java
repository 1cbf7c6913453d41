/*
 * One click-listener class serving many screens: the action code picks a case, and that case casts
 * target to the type it expects, so a mismatched pair throws ClassCastException on click. Cases
 * start the driver search, toggle driver subscriptions in the local database, and decrement menu
 * quantities while updating a running total. Others show unsubscribe and delete-location
 * confirmation dialogs, move between screens, page the best-food list, and drive two text-input
 * helpers. Row buttons in list adapters find their row position by walking up the view hierarchy
 * to the list and asking it.
 */
package app.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordedor.indojek.ChooseDriver;
import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.DriverSubscribe;
import com.lordedor.indojek.HelperListView;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.OrderSaved;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.PoinRewards;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayTopUp;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceFood;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

// Dispatcher OnClickListener: `action` memilih blok yang dijalankan untuk objek `target`.
public final class ViewClickRouter implements View.OnClickListener {
    public final int action;
    /**
     * Held as Object because its real type depends on action.
     */
    public final Object target;

    public ViewClickRouter(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                ChooseDriver x = (ChooseDriver) this.target;
                // Clearing the flag before loading lets DriverFetchTask's photo pass download
                // again after an earlier cancellation.
                x.cancelled = false;

                if (x.mode == 1) {
                    // Mode 1 clears the previous driver list text and fetches nearby drivers in
                    // the background; mode 2 reloads subscribed drivers; any other mode does
                    // nothing.
                    x.driverListText = "";
                    x.driverList.setVisibility(View.VISIBLE);
                    x.dialogLoading.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new DriverFetchTask(x, 0));
                    thread.start();
                } else if (x.mode == 2) {
                    x.loadSubscribedDrivers();
                }
                break;
            }
            case 1: {
                ChooseDriver.DriverAdapter x = (ChooseDriver.DriverAdapter) this.target;

                // The button's parent is the row and the row's parent is the ListView;
                // getPositionForView needs the row view itself.
                View vwParentRow =
                        (View) view.getParent();
                ListView listView = (ListView)
                        vwParentRow.getParent();
                int position = listView.getPositionForView(vwParentRow);
                int subscribed = x.drivers[position].subscribed;

                ChooseDriver.DriverAdapter.ViewHolder holder =
                        (ChooseDriver.DriverAdapter.ViewHolder) view.getTag();
                // Toggles the subscription, keeping the database, the in-memory flag and the
                // button image in step. Each database access is wrapped in an open and a close.
                if (subscribed == 0) {
                    x.owner.database.openDatabase();
                    x.owner.database.addIfAbsent(x.drivers[position].driverId);
                    x.owner.database.close();
                    x.drivers[position].subscribed = 1;
                    holder.subscribeView.setImageResource(R.mipmap.bt_subscribe_on);
                } else {
                    x.owner.database.openDatabase();
                    x.owner.database.removeRecord(x.drivers[position].driverId);
                    x.owner.database.close();
                    x.drivers[position].subscribed = 0;
                    holder.subscribeView.setImageResource(R.mipmap.bt_subscribe_off);
                }
                break;
            }
            case 2: {
                ((ChooseLocation) this.target).loadingView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                ChooseMenu.MenuAdapter x = (ChooseMenu.MenuAdapter) this.target;

                View vwParentRow =
                        (View) view.getParent();
                // Here the row sits one level deeper, so the HelperListView is the row's
                // grandparent.
                HelperListView listView = (HelperListView)
                        vwParentRow.getParent().getParent();
                int position = listView.getPositionForView(vwParentRow);
                // The list position yields the menu id, and that id then indexes menuItems for
                // quantity and price.
                int id_menu = ((ChooseMenu) x.context).menuItems[position].id;

                ChooseMenu.MenuAdapter.MenuViewHolder holder =
                        (ChooseMenu.MenuAdapter.MenuViewHolder) view.getTag();
                int itemQty = Integer.parseInt(holder.quantityView.getText().toString());
                // Quantity never goes below 0; at 0 the click changes nothing.
                if (itemQty > 0) {
                    itemQty--;
                    holder.quantityView.setText(String.valueOf(itemQty));
                    ((ChooseMenu) x.context).menuItems[id_menu].quantity = itemQty;
                    ((ChooseMenu) x.context).totalPrice -= ((ChooseMenu) x.context).menuItems[id_menu].price;
                    NumberFormat nf =
                            NumberFormat.getNumberInstance(Locale.US);
                    DecimalFormat df = (DecimalFormat) nf;
                    String formatted = df.format(((ChooseMenu) x.context).totalPrice);
                    // US grouping commas become dots: a total of 1250000 formats as "1,250,000"
                    // and is shown as "Rp. 1.250.000".
                    String tot_amount = String.format("Rp. %s", formatted.replace(',', '.'));
                    ((ChooseMenu) x.context).totalPriceView.setText(tot_amount);
                }
                break;
            }
            case 4: {
                DriverSubscribe x = (DriverSubscribe) this.target;
                x.returnToAccount = false;
                x.loadSubscribedDrivers();
                break;
            }
            case 5: {
                DriverSubscribe.DriverAdapter x = (DriverSubscribe.DriverAdapter) this.target;

                View vwParentRow =
                        (View) view.getParent();
                ListView listView = (ListView)
                        vwParentRow.getParent();
                int position = listView.getPositionForView(vwParentRow);
                DriverSubscribe s = (DriverSubscribe) x.context;
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(s, android.R.style.Theme_Holo_Light_Dialog);
                builder.setMessage(s.getResources().getString(R.string.OthersUnsubscribeDriver, s.drivers[position].name));
                // The positive button passes the row position to
                // DriverSubscribeDialogClickListener, so this click itself unsubscribes nothing;
                // the negative button goes to DialogCancelListener 2.
                builder.setPositiveButton(s.getResources().getString(R.string.DialogPositiveBT), new DriverSubscribeDialogClickListener(s, position));
                builder.setNegativeButton(s.getResources().getString(R.string.DialogNegativeBT), new DialogCancelListener(2));
                Dialog d = builder.create();
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.show();
                break;
            }
            case 6: {
                OrderSaved x = (OrderSaved) this.target;
                Intent intent = new Intent(x, Home.class);
                x.startActivity(intent);
                // finish() drops this screen from the back stack, so Back from Home does not
                // return to it.
                x.finish();
                break;
            }
            case 7: {
                OrderSavedAnimated x = (OrderSavedAnimated) this.target;
                x.showCancelDialog();
                break;
            }
            case 8: {
                Activity x = (PoinRewards) this.target;
                x.finish();
                break;
            }
            case 9: {
                SaldopayTopUp x = (SaldopayTopUp) this.target;
                Intent intent = new Intent(x, SaldopayMutasi.class);
                x.startActivity(intent);
                x.finish();
                break;
            }
            case 10: {
                SavedLocation.LocationAdapter x = (SavedLocation.LocationAdapter) this.target;

                View vwParentRow =
                        (View) view.getParent();
                ListView listView = (ListView)
                        vwParentRow.getParent();
                int position = listView.getPositionForView(vwParentRow);
                SavedLocation s = (SavedLocation) x.context;
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(s, android.R.style.Theme_Holo_Light_Dialog);
                builder.setMessage(s.getResources().getString(R.string.SavedLocationDelete, s.locations[position].name));
                // The row position goes to DeleteLocationConfirmListener on the positive button;
                // this click itself deletes nothing.
                builder.setPositiveButton(s.getResources().getString(R.string.DialogPositiveBT), new DeleteLocationConfirmListener(s, position));
                builder.setNegativeButton(s.getResources().getString(R.string.DialogNegativeBT), new CancelDialogClickListener(6));
                Dialog d = builder.create();
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.show();
                break;
            }
            case 11: {
                ServiceFood x = (ServiceFood) this.target;
                // Reveals up to 10 more best-seller items per click. With 25 items and loadCount
                // 10, more than 10 remain, so items 10 to 19 are shown and loadCount becomes 20.
                // The next click sees 5 left, marks all 25 visible, sets loadCount to 25 and hides
                // the show-more layout.
                if (x.bestItems.length > x.loadCount) {
                    if ((x.bestItems.length - x.loadCount) > 10) {
                        for (int i = x.loadCount; i < x.loadCount + 10; i++) {
                            x.bestItems[i].visibility = 1;
                        }
                        x.loadCount = x.loadCount + 10;
                    } else {
                        // The final batch marks every item from index 0, which also covers the
                        // items already shown.
                        for (int i = 0; i < x.bestItems.length; i++) {
                            x.bestItems[i].visibility = 1;
                        }
                        x.loadCount = x.bestItems.length;
                        x.showMoreLayout.setVisibility(View.GONE);
                    }
                    x.navigatingAway = false;
                    Thread t = new Thread(new LoadFoodTask(x, 3));
                    // onClick runs on the UI thread, so runOnUiThread executes ServiceFoodTask 3
                    // at once, before the LoadFoodTask thread is started.
                    x.runOnUiThread(new ServiceFoodTask(x, 3));
                    t.start();
                }
                break;
            }
            case 12: {
                inputs.ClearableInput x = (inputs.ClearableInput) this.target;
                // Does nothing while the input has no EditText; after clearing, the end icon is
                // refreshed to match the empty text.
                if (x.editText != null) {
                    Editable editable = x.editText.getText();
                    if (editable != null) editable.clear();
                    x.updateEndIcon();
                }
                break;
            }
            default: {
                inputs.PasswordToggle x = (inputs.PasswordToggle) this.target;
                if (x.textField != null) {
                    int start = x.textField.getSelectionEnd();

                    // Flips the masking: an existing PasswordTransformationMethod is replaced by
                    // null (plain text), and anything else is replaced by the password mask.
                    x.textField.setTransformationMethod(
                            (x.textField != null
                                    && x.textField.getTransformationMethod() instanceof PasswordTransformationMethod)
                            ? null
                            : PasswordTransformationMethod.getInstance()
                    );

                    // setTransformationMethod menyebabkan cursor kehilangan selection index
                    // jadi disini dikembalikan ke posisi semula
                    if (start >= 0) {
                        x.textField.setSelection(start);
                    }

                    // Refreshes the end icon so it matches the new masked or plain state.
                    x.updateEndIcon();
                }
                break;
            }
        }
    }
}
