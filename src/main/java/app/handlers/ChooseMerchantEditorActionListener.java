/*
 * Runs ChooseMerchant's search when the keyboard's editor action key is pressed, consuming the
 * event only when the search call returns without throwing.
 */
package app.handlers;

public final class ChooseMerchantEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    public final com.lordedor.indojek.ChooseMerchant merchant;

    public ChooseMerchantEditorActionListener(com.lordedor.indojek.ChooseMerchant rcvr) {
        merchant = rcvr;
    }

    @Override
    public final boolean onEditorAction(android.widget.TextView textview, int i, android.view.KeyEvent keyevent) {
        com.lordedor.indojek.ChooseMerchant rcvr = this.merchant;
        // Only action codes 2, 3, 5 and 6 reach the search. Any other code returns false, so the
        // event is left to the default handling.
        if (i != 3) {
            if (i != 6) {
                if (i != 2) {
                    if (i != 5) {
                        return false;
                    }
                }
            }
        }
        // An exception from submitSearch is swallowed and reported as not handled.
        try {
            rcvr.submitSearch();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
