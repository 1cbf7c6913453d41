/*
 * Background thread that waits one second and then calls openStartScreen on the given Main
 * activity; an interrupt during the wait skips the call.
 */
package app.handlers;

import com.lordedor.indojek.Main;

public final class DelayedStarter extends Thread {
    public final Main mainActivity;
    public DelayedStarter(Main aa){
        mainActivity=aa;
    }
    @Override
    public final void run() {
        try {
            Thread.sleep(1000L);
            mainActivity.openStartScreen();
        } catch (InterruptedException ignored) {
        }
    }
}
