/*
 * Switches the merchant search screen between its two tabs. Action 0 toggles on isMerchantTab:
 * when it is true the flag is cleared, the merchant list nulled and the merchant tab shown;
 * otherwise the flag is set, the menu list nulled and the menu tab shown. Any other action only
 * shows the menu tab, leaving flags and lists untouched.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.SearchMerchant;

public final class SearchMerchantClickListener2 implements View.OnClickListener {
    public final SearchMerchant merchant;
    public final int action;

    public SearchMerchantClickListener2(SearchMerchant merchant, int action) {
        this.action = action;
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                // exitRequested is reset on every toggle, before the tab flag is examined.
                merchant.exitRequested = Boolean.FALSE;
                if (merchant.isMerchantTab) {
                    merchant.isMerchantTab = Boolean.FALSE;
                    merchant.merchants = null;
                    merchant.showMerchantTab();
                } else {
                    merchant.isMerchantTab = Boolean.TRUE;
                    merchant.menuItems = null;
                    merchant.showMenuTab();
                }
                return;
            }
            default: {
                SearchMerchant m = merchant;
                
                m.showMenuTab();
                
                return;
            }
        }
    }
}
