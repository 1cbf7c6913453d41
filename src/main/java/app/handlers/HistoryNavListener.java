/*
 * Handles taps on the History screen's navigation: mode 0 opens Home, mode 1 opens Account, and
 * any other mode switches to the completed tab. Both navigation modes set exitRequested, start the
 * target activity with no transition animation, and finish History so it leaves the back stack.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.History;
import com.lordedor.indojek.Home;

public final class HistoryNavListener implements View.OnClickListener{
    public final int mode;
    public final History history;
    public HistoryNavListener(History historyActivity, int m){
        mode = m;
        history = historyActivity;
    }
    @Override
    public final void onClick(View paramView){
        switch (mode){
            case 0: {
                final History history1 = history;
                try {
                    history1.exitRequested = Boolean.TRUE;
                } catch (Exception e) {}
                history1.startActivity(new Intent(history1, Home.class));
                // Passing 0 for both animations makes the switch instant.
                history1.overridePendingTransition(0, 0);
                history1.finish();
                break;
            }
            case 1: {
                final History history1 = history;
                try {
                    history1.exitRequested = Boolean.TRUE;
                } catch (Exception e) {}
                history1.startActivity(new Intent(history1, Account.class));
                history1.overridePendingTransition(0, 0);
                history1.finish();
                break;
            }
            default:
                history.showCompletedTab();
        }
    }
}
