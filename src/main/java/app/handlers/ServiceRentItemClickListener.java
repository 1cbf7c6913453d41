/*
 * Handles taps in the rental screen's two lists. Mode 0 picks a category by position and opens the
 * menu; any other mode picks a menu item, shows its name and image, and opens the detail. position
 * indexes the screen's arrays directly, so each array must follow the same order as its adapter.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.indojek.ServiceRent;

public final class ServiceRentItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode;
    public final ServiceRent rent;

    public ServiceRentItemClickListener(ServiceRent rent, int mode) {
        this.mode = mode;
        this.rent = rent;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                ServiceRent rent = this.rent;
                ServiceRent.CategoryItem  catItem = rent.categories[position];
                // The category's id is stored in bookingTitle and its name in menuTitle.
                rent.bookingTitle = catItem.id;
                rent.menuTitle = catItem.name;
                rent.openMenu();
                return;
            default:
                rent = this.rent;
                ServiceRent.CategoryItem  menuItem = rent.menuItems[position];
                // For a menu item, the id goes to categoryTitle and the name goes to detailTitle,
                // which is then shown.
                rent.categoryTitle = menuItem.id;
                rent.detailTitle = menuItem.name;
                rent.menuNameView.setText(rent.detailTitle);

                // The item's bitmap is shown only while slowConnection is false.
                if (!rent.slowConnection) rent.merchantImage.setImageBitmap(menuItem.image);

                rent.openDetail();
                return;
        }
    }
}
