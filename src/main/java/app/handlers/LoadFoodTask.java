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
 * Modes 0, 1, 3 and 5 call food.api and hand results back through runOnUiThread. Modes 2, 6 and 7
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
                MultipartEntityBuilder builder = null;
                // If building or posting fails, the empty string is still passed to ResponseTask,
                // so the UI callback runs in every case.
                String string = "";
                try {
                    builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(food.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(food.token, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(food.lang, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    string = this.food.api.post(entity, "?cmd=kdfh7t64ri75tiu");
                } catch (Exception exception) {

                }
                food.runOnUiThread(new ResponseTask(10, food, string));
                return;
            case 1:
                try {
                    // The array is sized to slidePromos so index i matches promo i. Each promo row
                    // holds an id at [0] and an integer at [1]. A non-numeric [1] ends the loop,
                    // leaving later slots null.
                    ServiceFood.slidePromoImages = new Bitmap[ServiceFood.slidePromos.length];
                    for (int index = 0; index < ServiceFood.slidePromos.length; index++) {
                        if (!food.stopped) {
                            Bitmap[] arrbitmap = ServiceFood.slidePromoImages;
                            Bitmap bitmap = food.api.loadSlideImage(ServiceFood.slidePromos[index][0], Integer.parseInt(ServiceFood.slidePromos[index][1]),
                                    "?cmd=" + "idj564rgf765igt" + "&id_user=" + food.userId + "&token=" + food.token + "&id_slide_promo=" + ServiceFood.slidePromos[index][0]);
                            arrbitmap[index] = bitmap;
                            continue;
                        }

                        Bitmap[] arrbitmap = ServiceFood.slidePromoImages;
                        arrbitmap[index] = null;
                    }
                } catch (Exception exception) {
                }
                // Posted even after a failure, so the slider refreshes with whatever images did
                // load.
                food.runOnUiThread(new ServiceFoodTask(food, 2));
                return;
            case 2:
                try {
                    food.sliderAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                }
                return;
            case 3:
                try {
                    // paused is checked once before the loop, while stopped is checked for each
                    // merchant.
                    if (!food.paused) {
                        ServiceFood.FoodItem[] merchants = food.merchants;
                        for (int index = 0; index < merchants.length; ++index) {
                            ServiceFood.FoodItem current = merchants[index];
                            // Only merchants with imageFlag 1 get an image. Once stopped, the
                            // remaining flagged ones are set to null.
                            if (current.imageFlag != 1)
                                continue;
                            if (!food.stopped) {
                                current.image = food.api.loadMerchantImage(current.id, 2, current.imageKey, "?cmd=" + "quhd76yiuhr7iti" + "&id_user=" + food.userId + "&token=" + food.token + "&id_merchant=" + current.id);
                                // One UI refresh is posted per loaded image, so each appears as it
                                // arrives.
                                food.runOnUiThread(new ServiceFoodTask(food, 3));
                                continue;
                            }

                            current.image = null;
                        }
                    }
                } catch (Exception exception) {
                }
                return;
            case 4:
                // Advances the slider, wrapping to the first slide, and schedules the next step.
                int positionNow = food.currentSlide;
                // Example: with slideCount 3 the slides go 0, 1, 2, 0. Each run reposts itself
                // after 5000 ms, so the cycle does not end on its own.
                if (positionNow < ServiceFood.slideCount - 1) {
                    ++positionNow;
                } else {
                    positionNow = 0;
                }
                food.currentSlide = positionNow;
                food.slidePager.setCurrentItem(positionNow);
                try {
                    food.slideHandler.postDelayed(new LoadFoodTask(food, 4), 5000L);
                } catch (Exception exception) {
                }
                return;
            case 5:
                try {
                    if (!food.paused) {
                        ServiceFood.FoodItem[] merchants = food.extraMerchants;
                        for (int i = 0; i < merchants.length; i++) {
                            ServiceFood.FoodItem current = merchants[i];
                            // Unlike mode 3, every extra merchant loads an image regardless of
                            // imageFlag.
                            if (!food.stopped) {
                                current.image = food.api.loadMerchantImage(current.id, 2, current.imageKey, "?cmd=" + "quhd76yiuhr7iti" + "&id_user=" + food.userId + "&token=" + food.token + "&id_merchant=" + current.id);
                                food.runOnUiThread(new LoadFoodTask(food, 7));
                                continue;
                            }

                            current.image = null;
                        }
                    }
                } catch (Exception exception) {
                }
                return;
            case 6:
                try {
                    food.merchantAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                return;
            default:
                try {
                    food.extraMerchantAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
        }

    }
}
