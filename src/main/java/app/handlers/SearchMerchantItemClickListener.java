package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.SearchMerchant;

/**
 * Mode 1 rows index menuItems, any other mode indexes merchants; both open ChooseMenu for that
 * merchant with sumber_activity 3 and the current service type.
 */
public final class SearchMerchantItemClickListener implements AdapterView.OnItemClickListener {
    public final SearchMerchant merchant;
    public final int mode;
    @Override
    public final void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 1: {
                try {
                    merchant.exitRequested = true;
                } catch (Exception e) {
                    // ignore
                }
                // position must fall inside menuItems, and menuId (the id_merchant) must parse as an int or
                // NumberFormatException propagates.
                SearchMerchant.MenuItem searchResultMenuItem = merchant.menuItems[position];
                Intent intent = new Intent(merchant, ChooseMenu.class);
                intent.putExtra("id_merchant",
                        Integer.parseInt(searchResultMenuItem.menuId));
                intent.putExtra("sumber_activity", 3);
                intent.putExtra("tipe_layanan", merchant.serviceType);
                merchant.startActivity(intent);
                break;
            }
            default:
                try {
                    merchant.exitRequested = true;
                } catch (Exception e) {
                    // ignore
                }
                // Same rules as mode 1, applied to the merchants array.
                SearchMerchant.Merchant listViewItem = merchant.merchants[position];
                Intent i = new Intent(merchant,
                        ChooseMenu.class);
                i.putExtra("id_merchant",
                        Integer.parseInt(listViewItem.merchantId));
                i.putExtra("sumber_activity", 3);
                i.putExtra("tipe_layanan", merchant.serviceType);
                merchant.startActivity(i);
                break;
        }
    }
    public SearchMerchantItemClickListener(SearchMerchant activity, int type) {
        merchant=activity;
        mode=type;
    }
}
