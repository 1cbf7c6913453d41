/*
 * Handles clicks on History's views, with kind choosing one action: reload the orders, switch to
 * Inbox, show the in-progress tab, or hide the loading overlay.
 */
package app.handlers;

import com.lordedor.indojek.Inbox;

public final class HistoryClickListener implements android.view.View.OnClickListener {
    public final com.lordedor.indojek.History history;
    public final int kind;

    public HistoryClickListener(com.lordedor.indojek.History rcvr, int kind) {
        this.kind = kind;
        this.history = rcvr;
    }

    @Override
    public final void onClick(android.view.View view) {
        com.lordedor.indojek.History rcvr = this.history;
        switch (kind) {
            case 0:
                // A reload clears exitRequested first, so an earlier exit request no longer holds.
                rcvr.exitRequested = false;
                rcvr.loadOrders();
                return;
            case 1:
                try {
                    // exitRequested is set before Inbox starts and History finishes, so it is already
                    // true while History closes.
                    rcvr.exitRequested = true;
                } catch (Exception e_1) {
                }
                rcvr.startActivity(new android.content.Intent(rcvr, Inbox.class));
                // The zero transition pair switches to Inbox without an animation.
                rcvr.overridePendingTransition(0, 0);
                rcvr.finish();
                return;
            case 2:
                rcvr.showOnProgressTab();
                return;
            // Every kind above 2 only hides the loading overlay.
            default:
                rcvr.loadingOverlay.setVisibility(android.view.View.GONE);
                return;
        }
    }
}
