/*
 * Handles clicks on OrderOnProcess. Kind 0 calls the driver, kind 1 opens the chat panel, and any
 * other kind closes the keyboard and then the chat panel. Only the chat kinds write chatState.
 */
package app.handlers;

public final class OrderOnProcessClickListener2 implements android.view.View.OnClickListener {
    public final com.lordedor.indojek.OrderOnProcess process;
    public final int kind;

    public OrderOnProcessClickListener2(com.lordedor.indojek.OrderOnProcess rcvr, int kind) {
        this.kind = kind;
        this.process = rcvr;
    }

    @Override
    public final void onClick(android.view.View view) {
        com.lordedor.indojek.OrderOnProcess rcvr = this.process;
        switch (kind) {
            case 0:
                final String status_awal = rcvr.driverPhone;
                // An empty driverPhone skips the call. driverPhone must not be null, since
                // equals is called on it outside any catch.
                if (!status_awal.equals("")) {
                    rcvr.callDriver();
                }
                return;
            case 1:
                // If showing the panel throws, the exception is swallowed and chatState keeps its
                // old value.
                try {
                    rcvr.chatLayout.setVisibility(android.view.View.VISIBLE);
                    // chatState follows the panel's visibility: 1 when shown, 0 when hidden.
                    rcvr.chatState = 1;
                } catch (Exception e) {
                }
                return;
            default:
                try {
                    // getCurrentFocus returns null when no view has focus. The resulting exception
                    // is caught, so the panel below still closes.
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) rcvr.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rcvr.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e_1) {
                }
                // These two steps run outside the try, so the panel hides even when closing the
                // keyboard fails.
                rcvr.chatLayout.setVisibility(android.view.View.GONE);
                rcvr.chatState = 0;
        }
    }
}
