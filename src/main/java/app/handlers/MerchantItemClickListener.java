/*
 * Opens the merchant list for a tapped category on the ServiceMart screen. For action 0 the
 * adapter position indexes mainCategories; for any other action it indexes customCategories. Both
 * paths set leavingFlag to TRUE, parse the category's id string to an int and start ChooseMerchant
 * with service type 5 and that id.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.ServiceMart;

public final class MerchantItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final ServiceMart serviceMart;

    public MerchantItemClickListener(ServiceMart serviceMart, int i) {
        this.action = i;
        this.serviceMart = serviceMart;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.action;
        ServiceMart mart = this.serviceMart;
        switch (i2) {
            case 0:
                String[][] onSecondaryProgress = ServiceMart.promoSlides;
                try {
                    mart.leavingFlag = Boolean.TRUE;
                } catch (Exception ignored) {
                }
                // In this branch, a position outside mainCategories or a non-numeric id is caught,
                // and nothing opens.
                try {
                    ServiceMart.CategoryItem categoryObj = mart.mainCategories[i];
                    Intent actIntent = new Intent(mart, ChooseMerchant.class);
                    actIntent.putExtra("tipe_layanan", 5);
                    actIntent.putExtra("id_category", Integer.parseInt(categoryObj.id));
                    mart.startActivity(actIntent);
                } catch (Exception ignored) {
                }
                return;
            default:
                String[][] onSecondaryProgress2 = ServiceMart.promoSlides;
                try {
                    mart.leavingFlag = Boolean.TRUE;
                } catch (Exception ignored) {
                }
                // This branch has no catch. A position past the end of customCategories throws
                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                // NumberFormatException, out of onItemClick.
                ServiceMart.CategoryItem categoryObj2 = mart.customCategories[i];
                Intent actIntent2 = new Intent(mart, ChooseMerchant.class);
                actIntent2.putExtra("tipe_layanan", 5);
                actIntent2.putExtra("id_category", Integer.parseInt(categoryObj2.id));
                mart.startActivity(actIntent2);
        }
    }
}
