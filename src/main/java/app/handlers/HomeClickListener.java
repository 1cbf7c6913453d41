/*
 * Click listener for the Home screen that navigates away according to the flag: 0 opens History, 1
 * opens Account, 2 opens SaldopayMutasi, and any other value opens either History or
 * OrderOnProcess depending on menuColumnWidth. Every branch finishes Home after starting the next
 * screen.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.SaldopayMutasi;

public final class HomeClickListener implements View.OnClickListener {

    public final int action;
    public final Home home;

    public HomeClickListener(Home activity, int flag) {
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
                    // exitFlag is set before Home finishes, and the first two branches also
                    // suppress the transition animation with overridePendingTransition(0, 0).
                    home.exitFlag = Boolean.TRUE;
                } catch (Exception ignored) {
                }
                Intent history = new Intent(home, History.class);
                home.startActivity(history);
                home.overridePendingTransition(0, 0);
                home.finish();
                return;
            }

            case 1: {
                final Home home = this.home;
                final String promos[][] = Home.promoData;
                try {
                    home.exitFlag = Boolean.TRUE;
                } catch (Exception ignored) {
                }
                Intent account = new Intent(home, Account.class);
                home.startActivity(account);
                home.overridePendingTransition(0, 0);
                home.finish();
                return;
            }

            case 2: {
                final Home home = this.home;
                final String promos[][] = Home.promoData;
                // Unlike the first two branches, this one neither sets exitFlag nor removes the
                // transition animation.
                Intent locationLock = new Intent(home, SaldopayMutasi.class);
                home.startActivity(locationLock);
                home.finish();
                return;
            }

            default: {
                final Home home = this.home;
                Intent target;
                // A menuColumnWidth above 1 goes to History. A value of 1 or less opens
                // OrderOnProcess with id_transaksi set to menuSelectedIndex as a string and
                // from_history set to 0, and REORDER_TO_FRONT brings an existing instance forward
                // instead of stacking a new one.
                if (home.menuColumnWidth > 1) {
                    target = new Intent(home, History.class);
                } else {
                    target = new Intent(home, OrderOnProcess.class);
                    target.putExtra("id_transaksi", String.valueOf(home.menuSelectedIndex));
                    target.putExtra("from_history", 0);
                    target.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                home.startActivity(target);
                home.finish();
            }
        }
    }
}
