/*
 * Click handler for the Inbox tab bar, built with a tab index. Index 0 stays on Inbox and reloads
 * either the list or the detail view. Index 1 opens Home and any other index opens Account. The
 * leaving tabs set finishRequested to true, start the target without a transition animation and
 * finish Inbox, while tab 0 sets the flag back to false.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.Inbox;

public final class InboxNavigationListener implements View.OnClickListener {

    public final Inbox mainActivity;
    public final int tabIndex;

    public InboxNavigationListener(Inbox activity, int tab) {
        this.tabIndex = tab;
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (tabIndex) {
            case 0:
                mainActivity.finishRequested = false;
                // viewState 1 reloads the list; any other value reloads the current detail.
                if (mainActivity.viewState == 1) {
                    mainActivity.loadInboxList();
                } else {
                    mainActivity.loadInboxDetail();
                }
                break;
            case 1:
                try {
                    mainActivity.finishRequested = true;
                } catch (Exception ignored) {}
                mainActivity.startActivity(new Intent(mainActivity, Home.class));
                mainActivity.overridePendingTransition(0, 0);
                mainActivity.finish();
                break;
            default:
                try {
                    mainActivity.finishRequested = true;
                } catch (Exception ignored) {}
                mainActivity.startActivity(new Intent(mainActivity, Account.class));
                mainActivity.overridePendingTransition(0, 0);
                mainActivity.finish();
                break;
        }
    }
}
