package sorting;

import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.SearchMerchant;
import com.lordedor.indojek.ServiceFood;

import java.util.Comparator;

/**
 * Comparator whose sortKey selects the element type and order: 1 Merchant by distance key
 * ascending, 2 MenuItem by like count, 3 FoodItem by history, default FoodItem by like count
 * (highest first).
 */
public final class SortComparator implements Comparator {
    public final int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.sortKey) {
            case 1:
                return ((ChooseMerchant.Merchant) a).description.compareTo(((ChooseMerchant.Merchant) b).description);
            case 2:
                return Integer.compare(((SearchMerchant.MenuItem) b).likeCount, ((SearchMerchant.MenuItem) a).likeCount);
            case 3:
                return Integer.compare(((ServiceFood.FoodItem) b).index, ((ServiceFood.FoodItem) a).index);
            default:
                return Integer.compare(((ServiceFood.FoodItem) b).likeCount, ((ServiceFood.FoodItem) a).likeCount);
        }
    }
}
