/*
 * Runs merchant search work, chosen by mode. Mode 0 posts the keyword search and passes the reply
 * to ResponseTask code 14 on the UI thread. Mode 1 downloads each menu item's photo in turn and,
 * after each one, posts a mode 2 task to the UI thread. Any other mode refreshes the adapter, so
 * the list redraws as images arrive rather than only at the end. Mode 2 touches the adapter, so it
 * must only be run on the main thread, as mode 1 arranges.
 */
package app.handlers;

import com.lordedor.indojek.SearchMerchant;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class SearchMerchantTask implements Runnable {

    public final int mode;
    public final SearchMerchant merchant;

    public SearchMerchantTask(SearchMerchant merchant, int mode) {
        this.mode = mode;
        this.merchant = merchant;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SearchMerchant searchMerchant = merchant;
                // If the request fails, ResponseTask 14 gets this empty string.
                String buff = "";

                try {

                    // Latitude and longitude are sent as whole microdegrees, the same conversion
                    // the destination requests use.
                    HttpEntity httpEntity = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .addPart("id_user", new StringBody(searchMerchant.userId, ContentType.TEXT_PLAIN))
                            .addPart("token", new StringBody(searchMerchant.userToken, ContentType.TEXT_PLAIN))
                            .addPart("tipe", new StringBody(String.valueOf(searchMerchant.serviceType), ContentType.TEXT_PLAIN))
                            .addPart("keyword", new StringBody(searchMerchant.keyword, ContentType.TEXT_PLAIN))
                            .addPart("latitude", new StringBody(String.valueOf((int) (searchMerchant.latitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("longitude", new StringBody(String.valueOf((int) (searchMerchant.longitude * 1E6)), ContentType.TEXT_PLAIN))
                            .addPart("lang", new StringBody(searchMerchant.languageCode, ContentType.TEXT_PLAIN))
                            .build();

                    buff = searchMerchant.controller.postEntity(httpEntity, "?cmd=asbyr67tyh5t78utgo");

                } catch (Exception e) {
                }

                searchMerchant.runOnUiThread(new ResponseTask(14, searchMerchant, buff));
                return;
            case 1:
                searchMerchant = merchant;

                try {

                    // An exception ends the loop early and leaves the items not yet reached as
                    // they were.
                    for (SearchMerchant.MenuItem menuItem : searchMerchant.menuItems) {

                        // exitRequested is checked for each item. Once it is set, every remaining
                        // item gets a null photo without any download.
                        if (!searchMerchant.exitRequested) {

                            String cache_name = menuItem.merchantAddress;
                            // merchantAddress serves as both the cache name and the id_menu value.
                            String http_request = "?cmd=vnd5t4875yorgyi&id_user=" + searchMerchant.userId + "&token=" + searchMerchant.userToken + "&id_menu=" + menuItem.merchantAddress;
                            // The loaded photo, possibly null, is stored on the item before a
                            // refresh is posted for it.
                            menuItem.photo = searchMerchant.controller.loadImage(cache_name, 4, menuItem.merchantId, http_request);
                            searchMerchant.runOnUiThread(new SearchMerchantTask(searchMerchant, 2));
                        } else menuItem.photo = null;
                    }

                } catch (Exception e) {
                }

                return;
            default:
                searchMerchant = merchant;

                try {

                    // Exceptions from the refresh are swallowed, so a failed redraw leaves the
                    // list as it was.
                    searchMerchant.menuAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                }

                return;
        }
    }
}
