/*
 * Holds seven pieces of work for the ServiceFood screen, chosen by action. Code 0 posts a request
 * with fixed tipe and category values and hands the reply to ResponseTask code 16. Codes 1, 4 and
 * 5 download category icons or merchant photos in a loop and post a UI task after each one. Code 2
 * installs the promo pager once every promo image is present, and code 3 and the default branch
 * refresh list adapters. The view-touching codes 2, 3 and 6 belong on the UI thread. The downloads
 * read navigatingAway, and codes 4 and 5 also read slowConnection, so the screen can cut them
 * short.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.lordedor.indojek.ServiceFood;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * Background and UI work for the food service screen, chosen by action.
 */
public final class ServiceFoodTask implements Runnable {

    public ServiceFoodTask(ServiceFood host, int tag) {
        this.action = tag;
        this.host = host;
    }

    public final int action;
    public final ServiceFood host;

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ServiceFood host = this.host;
                final String[][] p = ServiceFood.promoData;
                String raw = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(host.userName, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(host.userPhone, ContentType.TEXT_PLAIN));
                    builder.addPart("tipe", new StringBody("4", ContentType.TEXT_PLAIN));
                    builder.addPart("id_category", new StringBody("2", ContentType.TEXT_PLAIN));
                    builder.addPart("keyword", new StringBody("", ContentType.TEXT_PLAIN));
                    // Coordinates are sent as integer micro-degrees, so a latitude of -6.5 becomes
                    // "-6500000". The int cast truncates toward zero.
                    builder.addPart("latitude", new StringBody(String.valueOf((int) (host.latitude * 1E6)), ContentType.TEXT_PLAIN));
                    builder.addPart("longitude", new StringBody(String.valueOf((int) (host.longitude * 1E6)), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(host.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    raw = host.imageLoader.postEntity(entity, "?cmd=psd564rtg765tir");
                } catch (Exception e) {
                }
                // This is posted even when the request throws, in which case ResponseTask receives
                // an empty string.
                host.runOnUiThread(new ResponseTask(16, host, raw));
                break;
            }
            case 1: {
                ServiceFood host = this.host;
                final String[][] u = ServiceFood.promoData;
                try {
                    // A null serverCategories throws at the loop, and the catch ends this work
                    // without loading any icons.
                    for (ServiceFood.FoodCategory item : host.serverCategories) {
                        // navigatingAway is checked per item, so setting it mid-loop stops further
                        // downloads and nulls the results not yet reached.
                        if (!host.navigatingAway) {
                            String q = "?cmd=nbmfh76thiwyti5&id_user=" + host.userName + "&token=" + host.userPhone + "&id_category=" + item.id;
                            item.icon = host.imageLoader.loadImage(item.id, 1, 1, q);
                            host.runOnUiThread(new LoadFoodTask(host, 2));
                        } else {
                            item.icon = null;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                ServiceFood host = this.host;
                final String[][] q = ServiceFood.promoData;
                try {
                    boolean allReady = true;
                    // Ready only when promoBitmaps exists and holds an entry for every index of
                    // promoData; a shorter promoBitmaps array throws and the catch leaves the pager
                    // unset.
                    for (int i = 0; i < ServiceFood.promoData.length; i++) {
                        Bitmap[] icons = ServiceFood.promoBitmaps;
                        if (icons == null || icons[i] == null) {
                            allReady = false;
                        }
                    }
                    // The null check on promoAdapter means the pager is installed at most once,
                    // however often this code runs.
                    if (allReady && host.promoAdapter == null) {
                        host.promoAdapter = new ServiceFood.PromoPagerAdapter(host.getSupportFragmentManager());
                        host.promoPager.setAdapter(host.promoAdapter);
                        // Auto-paging is set up only when there is more than one promo. It resets
                        // the page index to 0 and posts LoadFoodTask code 4 after 5000 ms on a
                        // Handler for the current thread.
                        if (ServiceFood.promoCount > 1) {
                            host.pageIndex = 0;
                            host.handler = new Handler();
                            try {
                                host.handler.postDelayed(new LoadFoodTask(host, 4), 5000);
                            } catch (Exception e) {
                            }
                        }
                        // The loading overlay stays up until every promo image is present.
                        host.loadingPromoImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 3: {
                ServiceFood host = this.host;
                final String[][] r = ServiceFood.promoData;
                try {
                    // This refreshes the merchant list, so it has to run on the UI thread. Any
                    // exception, such as a null adapter, is swallowed.
                    host.merchantListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
            case 4: {
                ServiceFood host = this.host;
                final String[][] s = ServiceFood.promoData;
                try {
                    // slowConnection skips the whole list; navigatingAway, checked per item, nulls the images
                    // of items not yet reached.
                    if (!host.slowConnection) {
                        for (ServiceFood.FoodItem item : host.nearItems) {
                            if (!host.navigatingAway) {
                                item.photo = host.imageLoader.loadImage(
                                        item.merchantId,
                                        2,
                                        item.sortOrder,
                                        "?cmd=quhd76yiuhr7iti&id_user=" + host.userName + "&token=" + host.userPhone + "&id_merchant=" + item.merchantId);
                                // Each photo is stored on its item before ServiceFoodTask code 6
                                // is posted, so the refreshed near list can already draw it.
                                host.runOnUiThread(new ServiceFoodTask(host, 6));
                            } else {
                                item.photo = null;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 5: {
                ServiceFood host = this.host;
                final String[][] t = ServiceFood.promoData;
                try {
                    if (!host.slowConnection) {
                        // This is the same loop as code 4, but it walks poinItems and posts
                        // LoadFoodTask code 6 after each photo.
                        for (ServiceFood.FoodItem item : host.poinItems) {
                            if (!host.navigatingAway) {
                                item.photo = host.imageLoader.loadImage(
                                        item.merchantId,
                                        2,
                                        item.sortOrder,
                                        "?cmd=quhd76yiuhr7iti&id_user=" + host.userName + "&token=" + host.userPhone + "&id_merchant=" + item.merchantId);
                                host.runOnUiThread(new LoadFoodTask(host, 6));
                            } else {
                                item.photo = null;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Covers code 6 and any unlisted code; it only refreshes the near list.
            default: {
                ServiceFood host = this.host;
                final String[][] v = ServiceFood.promoData;
                try {
                    // Any exception here, such as a null nearAdapter, is swallowed.
                    host.nearAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

}
