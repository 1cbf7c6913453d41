/*
 * Keeps the ChooseMerchant list up to date through three modes that call one another. Mode 0
 * refreshes merchantAdapter, and the other two modes post it to the UI thread. Mode 1 loads photos
 * for rows marked visible through preferences.loadImage and posts a refresh after each one; it
 * skips all loading when slowConnection is set. Any other mode fills each merchant's distance and
 * description from the user's position, then posts one refresh.
 */
package app.handlers;

import android.location.Location;

import com.lordedor.indojek.ChooseMerchant;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class MerchantUpdater implements Runnable {
    public final int mode;
    public final ChooseMerchant merchant;

    public MerchantUpdater(ChooseMerchant chooseMerchant, int m){
        mode = m;
        merchant=chooseMerchant;}
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ChooseMerchant merchant1 = merchant;
                try {
                    merchant1.merchantAdapter.notifyDataSetChanged();
                } catch (Exception e) {}
                break;
            }
            case 1: {
                final ChooseMerchant merchant1 = merchant;
                try {
                    if (!merchant1.slowConnection) {
                        // Only rows with rowVisible 1 get a photo; once navigatingToSearch is set,
                        // those rows get a null photo instead.
                        for (ChooseMerchant.Merchant item : merchant1.merchants) {
                            if (item.rowVisible == 1) {
                                if (!merchant1.navigatingToSearch) {
                                    String query = "?cmd=quhd76yiuhr7iti&id_user=" + merchant1.userId + "&token=" + merchant1.userToken
                                            + "&id_merchant=" + item.id;
                                    item.photo = merchant1.preferences.loadImage(item.id, 2, item.categoryId, query);
                                    // A refresh is posted for each photo, so each one appears as
                                    // soon as it loads.
                                    merchant1.runOnUiThread(new MerchantUpdater(merchant1, 0));
                                } else {
                                    item.photo = null;
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
                break;
            }
            default: {
                final ChooseMerchant merchant1 = merchant;
                try {
                    for (ChooseMerchant.Merchant item : merchant1.merchants) {
                        if (!merchant1.navigatingToSearch) {
                            // Location.distanceTo gives the straight-line distance in metres
                            // between the two points.
                            Location from = new Location("gps");
                            Location to = new Location("gps");
                            from.setLatitude(merchant1.latitude);
                            from.setLongitude(merchant1.longitude);
                            to.setLatitude(item.latitude);
                            to.setLongitude(item.longitude);
                            float distance = from.distanceTo(to);
                            NumberFormat format = new DecimalFormat("###.#");
                            // metres to kilometres
                            double km = distance / 1000.0F;
                            // Example: 1234 m gives 1.234 km, shown as "1.2 Km"; the decimal mark
                            // follows the default locale.
                            item.distance = format.format(km) + " Km";
                            // description holds the same distance zero-padded, so 1.234 km becomes
                            // "001.23"; as text it sorts like the number for values under 1000 km.
                            item.description = new DecimalFormat("000.00").format(km);
                        }
                    }
                    // One refresh after the loop covers every row; a failure on any item skips the
                    // refresh.
                    merchant1.runOnUiThread(new MerchantUpdater(merchant1, 0));
                } catch (Exception e) {}
            }
        }
    }
}
