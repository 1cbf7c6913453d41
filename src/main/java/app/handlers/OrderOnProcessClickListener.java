/*
 * Handles taps on the OrderOnProcess screen, with the mode fixed at construction choosing one of
 * six actions. The actions are going back, restarting the order task on a new thread behind the
 * loading view, toggling the order detail, opening the cancel-reason dialog, hiding the loading
 * view, or sending a chat message. Each action reads or writes fields of the shared OrderOnProcess
 * instance.
 */
package app.handlers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.R;

import com.google.firebase.database.FirebaseDatabase;

public final class OrderOnProcessClickListener implements View.OnClickListener {
    public final OrderOnProcess orderActivity;
    /**
     * Values 0 to 4 select fixed actions; any other value sends a chat message.
     */
    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                orderActivity.goBack();
                break;
            case 1:// Use case 1: show progress and restart the order task
                // finishing is cleared and the loading view shown before OrderOnProcessTask starts
                // on its own thread with argument 0.
                orderActivity.finishing=false;
                orderActivity.loadingDialog.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new OrderOnProcessTask(orderActivity,0));
                thread.start();
                break;
            case 2:// Use case 2: Show or hide current running order detail
                // Only 0 counts as hidden; any other value is treated as shown, so the tap hides
                // the detail and resets showingOrder to 0.
                if (orderActivity.showingOrder ==0) {
                    orderActivity.detailScroll.setVisibility(View.VISIBLE);
                    orderActivity.detailButton.setText(orderActivity.getResources().getString(R.string.OrderOnProcessXMLBTHideDetail));
                    orderActivity.showingOrder =1;
                } else {
                    orderActivity.detailScroll.setVisibility(View.GONE);
                    orderActivity.detailButton.setText(orderActivity.getResources().getString(R.string.OrderOnProcessXMLBTShowDetail));
                    orderActivity.showingOrder =0;
                }
                break;
            case 3:// Use case 3: Cancel dialog
                try {
                    orderActivity.pendingNote = "";
                    // Order types "4" and "5" use the ArrayReasonCancelFoodMart list. A null
                    // serviceType throws and is swallowed, so no dialog appears.
                    String[] reasons = !orderActivity.serviceType.equals("4") && !orderActivity.serviceType.equals("5")
                            ? orderActivity.getResources().getStringArray(R.array.ArrayReasonCancel)
                            : orderActivity.getResources().getStringArray(R.array.ArrayReasonCancelFoodMart);
                    Dialog dialog = new Dialog(orderActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // ColorDrawable(0) is fully transparent, so no window background shows behind
                    // the dialog layout.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.inc_dialog_cancel_note);
                    Spinner spinner = (Spinner) dialog.findViewById(R.id.ETCancelNote);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(orderActivity, android.R.layout.simple_spinner_item, reasons);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    ((Button) dialog.findViewById(R.id.BTCancelOrder))
                            .setOnClickListener(new SpinnerDialogClickListener(orderActivity, spinner, dialog, 1));
                    // The cancel button gets the spinner and dialog through
                    // SpinnerDialogClickListener in mode 1.
                    dialog.show();
                } catch (Exception e) {}
                break;
            case 4:// Use case 4: Hide progress dialog
                orderActivity.loadingDialog.setVisibility(View.GONE);
                break;
            default:// Use case 5: Send chat message
                // chatOrderId is read outside the try, so it must be non-null here; an empty id
                // sends nothing.
                if (!orderActivity.chatOrderId.equals("")) {
                    try {
                        // An empty input field sends nothing and leaves the field and the chat
                        // task untouched.
                        if(!orderActivity.messageInput.getText().toString().equals("")) {
                            if(orderActivity.databaseRef ==null) {
                                // The reference is created on the first sent message and kept on
                                // the activity for later sends.
                                orderActivity.databaseRef = FirebaseDatabase.getInstance().getReference();
                            }
                            // Each message is pushed under <chatOrderId>/chat with sender "User";
                            // the field is cleared and OrderProcessTask mode 1 starts after the
                            // push call returns.
                            orderActivity.databaseRef.child(orderActivity.chatOrderId).child("chat").push().setValue(new ChatMessage(orderActivity.messageInput.getText().toString(), "User"));
                            orderActivity.messageInput.setText("");
                            Thread thread2 = new Thread(new OrderProcessTask(orderActivity,1));
                            thread2.start();
                        }
                    } catch (Exception e) {}
                }
                break;
        }
    }

    public OrderOnProcessClickListener(OrderOnProcess activity, int type) {
        mode=type;
        orderActivity=activity;
    }
}
