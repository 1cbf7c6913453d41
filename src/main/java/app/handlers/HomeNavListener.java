/*
 * Click listener for Home's navigation buttons. Flag 0 sets exitFlag, opens Inbox without a
 * transition animation and finishes Home, while any other flag opens PoinRewards on top of Home
 * without finishing it, so pressing back returns to Home.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.Inbox;
import com.lordedor.indojek.PoinRewards;

public final class HomeNavListener implements View.OnClickListener {

    public final int action;
    public final Home home;

    public HomeNavListener(Home activity, int flag) {
        this.action = flag;
        this.home = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final Home home = this.home;
                final String promos[][] = Home.promoData;
                try {
                    home.exitFlag = Boolean.TRUE;
                } catch (Exception ignored) {
                }
                Intent inbox = new Intent(home, Inbox.class);
                home.startActivity(inbox);
                home.overridePendingTransition(0, 0);
                home.finish();
                return;
            }

            default: {
                final Home home = this.home;
                final String promos[][] = Home.promoData;
                // Home is not finished here, so this is the only branch that keeps it on the back
                // stack.
                Intent rewards = new Intent(home, PoinRewards.class);
                home.startActivity(rewards);
            }
        }
    }
}
