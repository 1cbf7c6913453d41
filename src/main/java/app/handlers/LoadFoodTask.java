/*
 * Each run performs one job for the ServiceFood screen, chosen by mode. Network work goes through
 * food.imageLoader and reports back by posting follow-up tasks to the UI thread: ResponseTask 10
 * after mode 0, ServiceFoodTask 2 after mode 1, ServiceFoodTask 3 after each merchant image in
 * mode 3, and LoadFoodTask 7 after each image in mode 5. Mode 4 moves the promo pager and re-posts
 * itself on food.handler. The navigatingAway and slowConnection flags on ServiceFood stop or skip
 * the image loading.
 */
package app.handlers;

import android.graphics.Bitmap;

import app.callbacks.ResponseTask;

import com.lordedor.indojek.ServiceFood;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * Modes 0, 1, 3 and 5 call food.imageLoader and hand results back through runOnUiThread. Modes 2, 6 and 7
 * only refresh adapters. Mode 4 steps the slider.
 */
public final class LoadFoodTask implements Runnable {
    public final int mode;
    public final ServiceFood food;

    public LoadFoodTask(ServiceFood foodActivity, int mode) {
        this.mode = mode;
        this.food = foodActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The string starts empty, so when building or posting the form fails,
                // ResponseTask still receives "" rather than null.
                MultipartEntityBuilder builder = null;
                String string = "";
                try {
                    builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // The form sends userName as id_user, userPhone as token and languageCode as
                    // lang.
                    builder.addPart("id_user", new StringBody(food.userName, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(food.userPhone, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(food.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    string = this.food.imageLoader.postEntity(entity, "?cmd=kdfh7t64ri75tiu");
                } catch (Exception exception) {

                }
                // Posted after the try, so the UI side hears back even when the request failed.
                food.runOnUiThread(new ResponseTask(10, food, string));
                return;
            case 1:
                try {
                    // The array is sized to promoData so index i matches promo i. Each promo row
                    // holds an id at [0] and an integer at [1]. A non-numeric [1] ends the loop,
                    // leaving later slots null.
                    ServiceFood.promoBitmaps = new Bitmap[ServiceFood.promoData.length];
                    for (int index = 0; index < ServiceFood.promoData.length; index++) {
                        // navigatingAway is rechecked for every promo, so leaving the screen
                        // mid-loop stops the downloads for the slides that remain.
                        if (!food.navigatingAway) {
                            Bitmap[] arrbitmap = ServiceFood.promoBitmaps;
                            Bitmap bitmap = food.imageLoader.loadPhoto(ServiceFood.promoData[index][0], Integer.parseInt(ServiceFood.promoData[index][1]),
                                    "?cmd=" + "idj564rgf765igt" + "&id_user=" + food.userName + "&token=" + food.userPhone + "&id_slide_promo=" + ServiceFood.promoData[index][0]);
                            arrbitmap[index] = bitmap;
                            continue;
                        }

                        Bitmap[] arrbitmap = ServiceFood.promoBitmaps;
                        arrbitmap[index] = null;
                    }
                } catch (Exception exception) {
                }
                // Posted whether or not the loop finished, so the UI refresh runs even after a
                // parse or load error.
                food.runOnUiThread(new ServiceFoodTask(food, 2));
                return;
            case 2:
                try {
                    // Adapter refreshes must run on the UI thread; this mode is meant to be posted
                    // there, and any failure is ignored.
                    food.categoryAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                }
                return;
            case 3:
                try {
                    // slowConnection is checked once before the loop, while navigatingAway is checked for each
                    // merchant.
                    if (!food.slowConnection) {
                        ServiceFood.FoodItem[] merchants = food.bestItems;
                        for (int index = 0; index < merchants.length; ++index) {
                            ServiceFood.FoodItem current = merchants[index];
                            // Only merchants with visibility 1 get an image. Once navigatingAway, the
                            // remaining flagged ones are set to null.
                            if (current.visibility != 1)
                                continue;
                            if (!food.navigatingAway) {
                                current.photo = food.imageLoader.loadImage(current.merchantId, 2, current.sortOrder, "?cmd=" + "quhd76yiuhr7iti" + "&id_user=" + food.userName + "&token=" + food.userPhone + "&id_merchant=" + current.merchantId);
                                // Posting after each image lets the list show photos one by one as
                                // they arrive, instead of after the whole loop.
                                food.runOnUiThread(new ServiceFoodTask(food, 3));
                                continue;
                            }

                            current.photo = null;
                        }
                    }
                } catch (Exception exception) {
                }
                return;
            case 4:
                // Advances the slider, wrapping to the first slide, and schedules the next step.
                int positionNow = food.pageIndex;
                // With promoCount 3, pageIndex moves 0 to 1 to 2 and then back to 0. With a
                // promoCount of 0 or 1 the test is false, so the index stays at 0.
                if (positionNow < ServiceFood.promoCount - 1) {
                    ++positionNow;
                } else {
                    positionNow = 0;
                }
                food.pageIndex = positionNow;
                food.promoPager.setCurrentItem(positionNow);
                try {
                    // Each step schedules a new mode 4 task 5000 ms later, so the rotation keeps
                    // going for as long as the handler runs what is posted.
                    food.handler.postDelayed(new LoadFoodTask(food, 4), 5000L);
                } catch (Exception exception) {
                }
                return;
            case 5:
                try {
                    // Same structure as mode 3, but it reads favoriteItems, and each image
                    // triggers a favoriteAdapter refresh instead of a ServiceFoodTask.
                    if (!food.slowConnection) {
                        ServiceFood.FoodItem[] merchants = food.favoriteItems;
                        for (int i = 0; i < merchants.length; i++) {
                            ServiceFood.FoodItem current = merchants[i];
                            // Unlike mode 3, every extra merchant loads an image regardless of
                            // visibility.
                            if (!food.navigatingAway) {
                                current.photo = food.imageLoader.loadImage(current.merchantId, 2, current.sortOrder, "?cmd=" + "quhd76yiuhr7iti" + "&id_user=" + food.userName + "&token=" + food.userPhone + "&id_merchant=" + current.merchantId);
                                // Mode 7 falls to the default branch, which refreshes
                                // favoriteAdapter on the UI thread.
                                food.runOnUiThread(new LoadFoodTask(food, 7));
                                continue;
                            }

                            current.photo = null;
                        }
                    }
                } catch (Exception exception) {
                }
                return;
            case 6:
                try {
                    // Failures during the refresh are swallowed, so a missing adapter leaves the
                    // list unchanged.
                    food.poinAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                return;
            default:
                try {
                    food.favoriteAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
        }

    }
}
