/*
 * Handles the item and button clicks of dialogs shown by several activities, using kind to choose
 * the behaviour and to cast owner to the activity that kind expects. Kinds 0 and 4 map a picked
 * list index to a payment choice. Kind 1 acts on the order selected in History. Kind 2 opens the
 * app's store listing, kind 3 asks OrderSavedAnimated for its cancel dialog, and any other kind
 * sends SignUp to the location settings. An owner whose class does not match its kind throws
 * ClassCastException at the cast.
 */
package app.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.SignUp;

public final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final androidx.appcompat.app.AppCompatActivity owner;
    /**
     * Selects the branch in onClick and must agree with the owner's actual class.
     */
    public final int kind;

    public DialogChoiceListener(androidx.appcompat.app.AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int id) {
        // Only kinds 0, 1 and 4 dismiss the dialog themselves. The other kinds leave it to the
        // dialog's own handling.
        switch (kind) {
            case 0: { //ChooseDestination
                com.lordedor.indojek.ChooseDestination destination = (com.lordedor.indojek.ChooseDestination) owner;
                dialog.dismiss();
                // An id other than 0 or 1 only closes the dialog.
                switch (id) {
                    case 0:
                        destination.selectCashPayment();
                        break;
                    case 1:
                        destination.selectTransferPayment();
                        break;
                }
                return;
            }
            case 1: { //History
                History history = (History) owner;
                dialog.dismiss();
                switch (id) {
                    case 0:
                        final Intent i;
                        // For id 0, an order whose status is 6 always opens DetailOrder. For any
                        // other status, a non-zero menuState opens OrderOnProcess and finishes
                        // History, while a menuState of 0 falls through to DetailOrder.
                        if (history.orderStatus != 6) {
                            if (history.menuState != 0) {
                                i = new Intent(history, OrderOnProcess.class);
                                i.putExtra("id_transaksi", history.selectedOrderId);
                                i.putExtra("from_history", 1);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                history.startActivity(i);
                                // History finishes only on this path. The DetailOrder path keeps
                                // it on the back stack.
                                history.finish();
                                break;
                            } else {
                                i = new Intent(history, DetailOrder.class);
                            }
                        } else {
                            i = new Intent(history, DetailOrder.class);
                        }
                        // DetailOrder receives FromInvoice 0 and the selected order id.
                        i.putExtra("FromInvoice", 0);
                        i.putExtra("id_transaksi", history.selectedOrderId);
                        history.startActivity(i);
                        break;
                    case 1:
                        String[] ArrReasonCancel;
                        try {
                            history.filter = "";
                            // Statuses 4 and 5 load a separate list of cancel reasons. Every other
                            // status loads the general list.
                            if (history.orderStatus != 4 && history.orderStatus != 5) {
                                ArrReasonCancel = history.getResources().getStringArray(R.array.ArrayReasonCancel);
                            } else {
                                ArrReasonCancel = history.getResources().getStringArray(R.array.ArrayReasonCancelFoodMart);
                            }
                            final Dialog chooser = new Dialog(history);
                            chooser.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            chooser.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            chooser.setContentView(R.layout.inc_dialog_cancel_note);

                            final Spinner sp = (Spinner) chooser.findViewById(R.id.ETCancelNote);
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                                    (history, android.R.layout.simple_spinner_item, ArrReasonCancel);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            sp.setAdapter(arrayAdapter);

                            final android.widget.Button btn = (android.widget.Button) chooser.findViewById(R.id.BTCancelOrder);
                            // The cancel button hands History, the spinner and this dialog to
                            // SpinnerDialogClickListener kind 0.
                            btn.setOnClickListener(new SpinnerDialogClickListener(history, sp, chooser, 0));
                            chooser.show();
                        } catch (Exception e) {}
                        break;
                }
                return;
            }
            case 2: {
                Home home = (Home) owner;
                try {
                    // The market: URI is tried first. If no activity handles it, the https listing
                    // is opened instead, and a second failure is ignored.
                    home.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lordedor.indojek")));
                } catch (Exception e) {
                    try {
                        home.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.lordedor.indojek")));
                    } catch (Exception e2) {
                    }
                }
                return;
            }
            case 3: { //OrderSavedAnimated
                final OrderSavedAnimated rcvr_3 = (OrderSavedAnimated) owner;
                // Stopping the wait goes through the cancel-order confirmation.
                rcvr_3.showCancelDialog();
                return;
            }
            case 4: { //ServiceCar
                ServiceCar car = (ServiceCar) owner;
                dialog.dismiss();
                switch (id) {
                    case 0:
                        car.selectRegularPayment();
                        break;
                    case 1:
                        car.selectDiscountPayment();
                        break;
                }
                return;
            }
            default: { //SignUp
                SignUp signup = (SignUp) owner;
                // SignUp is finished right after the settings screen starts, so going back from
                // settings does not return to it.
                signup.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                signup.finish();
            }
        }
    }
}
