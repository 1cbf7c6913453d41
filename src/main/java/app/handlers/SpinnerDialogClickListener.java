/*
 * Confirm-button handler for a spinner dialog shared by two screens. Action 0 casts the host to
 * History and stores the choice as its filter; any other action casts it to OrderOnProcess and
 * stores the choice as the pending note. In both cases the text is stripped, the dialog is closed,
 * the loading overlay is shown, and HistoryTask 3 or OrderOnProcessTask 1 starts on a new thread.
 */
package app.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.History;
import com.lordedor.indojek.OrderOnProcess;

public final class SpinnerDialogClickListener implements View.OnClickListener {
    public final AppCompatActivity host;
    public final Spinner spinner;
    public final Dialog dialog;
    public final int action;

    public SpinnerDialogClickListener(AppCompatActivity host, Spinner spinner, Dialog dialog, int action) {
        this.host = host;
        this.spinner = spinner;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                History h = (History) host;
                String selected = spinner.getSelectedItem().toString();
                // Apostrophes go first, then everything except letters, digits, space, dot and
                // comma. For example, "Ride's #2" becomes "Rides 2".
                selected = selected.replaceAll("'", "");
                selected = selected.replaceAll("[^A-Za-z0-9 .,]", "");
                h.filter = selected;

                // If nothing is left after stripping, the dialog stays open and no task runs.
                if (!h.filter.equals("")) {
                    dialog.cancel();
                    h.loadingOverlay.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new HistoryTask(h, 3));
                    thread.start();
                }
                break;
            }
            default: {
                OrderOnProcess host = (OrderOnProcess) this.host;
                String selectedNote =
                        spinner.getSelectedItem().toString();
                selectedNote = selectedNote.replaceAll("'", "");
                selectedNote = selectedNote.replaceAll("[^A-Za-z0-9 .,]", "");
                host.pendingNote = selectedNote;
                if (!host.pendingNote.equals("")) {
                    dialog.cancel();
                    host.loadingDialog.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new OrderOnProcessTask(host, 1));
                    thread.start();
                }
                break;
            }
        }
    }
}
