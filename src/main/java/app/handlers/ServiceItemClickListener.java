/*
 * Turns a tap on a ServiceFood list item into navigation: category taps open ChooseMerchant and
 * best-item taps open ChooseMenu, each first marking the activity as navigatingAway. Both carry
 * tipe_layanan 4, plus the parsed category id or merchant id, and the menu screen also gets
 * sumber_activity 2.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.ServiceFood;

/**
 * Item click handler for ServiceFood. Mode 0 uses the defaultCategories array and any other mode uses
 * bestItems; position indexes that array.
 */
public final class ServiceItemClickListener implements AdapterView.OnItemClickListener {

    public final ServiceFood mainActivity;
    public final int mode;

    public ServiceItemClickListener(ServiceFood activity, int tab) {
        this.mode = tab;
        this.mainActivity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                try {
                    mainActivity.navigatingAway = true;
                } catch (Exception ignored) {}
                // Any failure here, such as an out-of-range position or a non-numeric category id,
                // is swallowed and no screen opens.
                try {
                    ServiceFood.FoodCategory category = mainActivity.defaultCategories[position];
                    Intent intent = new Intent(mainActivity, ChooseMerchant.class);
                    intent.putExtra("tipe_layanan", 4);
                    intent.putExtra("id_category", Integer.parseInt(category.id));
                    mainActivity.startActivity(intent);
                } catch (Exception ignored) {}
                break;
            default:
                try {
                    mainActivity.navigatingAway = true;
                } catch (Exception ignored) {}
                // This lookup and the merchantId parse sit outside any try, so an out-of-range
                // position or a non-numeric id throws out of onItemClick.
                ServiceFood.FoodItem merchant = mainActivity.bestItems[position];
                Intent intent = new Intent(mainActivity, ChooseMenu.class);
                intent.putExtra("id_merchant", Integer.parseInt(merchant.merchantId));
                intent.putExtra("sumber_activity", 2);
                intent.putExtra("tipe_layanan", 4);
                mainActivity.startActivity(intent);
                break;
        }
    }
}
