/*
 * One listener class serves several SearchMerchant views, each instance built with its own action
 * value. A click only sets fields or calls methods on that screen.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.SearchMerchant;

/**
 * Action 0 closes the screen, 1 shows the merchant tab, any other value hides the loading layer.
 */
public final class SearchMerchantClickListener implements View.OnClickListener {
    public final SearchMerchant merchant;
    public final int action;

    public SearchMerchantClickListener(SearchMerchant merchant, int action) {
        this.action = action;
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                try {
                    // Set before finish(). An exception here is swallowed, so the screen still
                    // closes.
                    merchant.exitRequested = Boolean.TRUE;
                } catch (Exception e) {}
                merchant.finish();
                return;
            case 1:
                merchant.showMerchantTab();
                return;
            default:
                merchant.loadingLayer.setVisibility(View.GONE);
        }
    }
}
