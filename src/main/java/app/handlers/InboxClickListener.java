/*
 * Click listener for the Inbox screen, where the mode picks the action. Mode 0 hands off to back
 * handling, mode 1 swaps to History with no transition animation, and any other mode hides the
 * loading view.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.History;
import com.lordedor.indojek.Inbox;

/**
 * OnClickListener handlers for Inbox.
 *
 * Modes:
 * 0 — calls handleBackPress
 * 1 — opens the History activity and finishes Inbox
 * other — hides the loading view
 */
public final class InboxClickListener implements View.OnClickListener {
    public final int mode;
    public final Inbox inbox;

    public InboxClickListener(Inbox inbox, int mode) {
        this.mode = mode;
        this.inbox = inbox;
    }

    @Override
    public void onClick(View v) {
        Inbox inbox = this.inbox;
        switch (mode) {
            case 0:
                inbox.handleBackPress();
                break;
            case 1:
                try {
                    // The flag is set before History starts and Inbox finishes.
                    inbox.finishRequested = true;
                } catch (Exception e) {
                }
                inbox.startActivity(new Intent(inbox, History.class));
                // Passing 0 for both animations makes the switch to History happen without a
                // transition.
                inbox.overridePendingTransition(0, 0);
                inbox.finish();
                break;
            default:
                inbox.loadingDialog.setVisibility(View.GONE);
                break;
        }
    }
}
