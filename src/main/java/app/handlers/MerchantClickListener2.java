/*
 * Click handler for a ChooseMerchant screen: kind 0 reruns the last search or reloads the list, 1
 * submits the search, and any other value hides the loading overlay.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.ChooseMerchant;

public final class MerchantClickListener2 implements View.OnClickListener {
    public final ChooseMerchant merchant;
    public final int kind;

    public MerchantClickListener2(ChooseMerchant merchant, int kind) {
        this.kind = kind;
        this.merchant = merchant;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // A non-empty keyword is put back into the field first so that submitSearch uses
                // it.
                merchant.navigatingToSearch = false;
                if (!merchant.keyword.equals("")) {
                    merchant.searchField.setText(merchant.keyword);
                    merchant.submitSearch();
                } else {
                    merchant.refreshMerchants();
                }
                break;
            case 1:
                merchant.submitSearch();
                break;
            default:
                merchant.loadingDialog.setVisibility(View.GONE);
                break;
        }
    }
}
