package app.handlers;

import com.lordedor.indojek.ChooseDriver;
import com.lordedor.indojek.ServiceFood;

import java.util.Comparator;

/**
 * Comparator whose sortKey selects the element type. 0 orders DriverInfo ascending by its photoUrl (the distance key).
 * Any other value orders FoodItem by subscribed, highest first.
 */
public final class ItemComparator implements Comparator {
    public final int sortKey;

    public ItemComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.sortKey) {
            case 0:
                ChooseDriver.DriverInfo A = (ChooseDriver.DriverInfo) a;
                ChooseDriver.DriverInfo B = (ChooseDriver.DriverInfo) b;
                return A.photoUrl.compareTo(B.photoUrl);
            default:
                // The operands are swapped here, comparing b's subscribed against a's, which is
                // what gives the descending order.
                ServiceFood.FoodItem foodItem = (ServiceFood.FoodItem) b;
                String[][] strArrArr = ServiceFood.promoData;
                // higher values come first
                return Integer.valueOf(foodItem.subscribed).compareTo(Integer.valueOf(((ServiceFood.FoodItem) a).subscribed));
        }
    }
}
