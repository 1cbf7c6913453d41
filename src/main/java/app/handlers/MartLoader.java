/*
 * Loads ServiceMart images and refreshes its category list, with the work picked by mode. Mode 0
 * fills the static promoBitmaps array, one bitmap per promoSlides row, then posts MartRunnable
 * mode 1 to the UI thread. Mode 1 loads each customCategories image and posts mode 2 after each
 * one. Mode 2 and above refresh customCategoryAdapter, and that branch runs on the UI thread
 * because mode 1 posts it there through runOnUiThread.
 */
package app.handlers;

import android.graphics.Bitmap;

import com.lordedor.indojek.ServiceMart;

public final class MartLoader implements Runnable {
    public final int mode;
    public final ServiceMart mart;

    public MartLoader(ServiceMart mart, int mode) {
        this.mode = mode;
        this.mart = mart;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ServiceMart instance = mart;
                try {
                    // The array is sized from promoSlides before the loop, so row x maps to
                    // promoBitmaps[x]; column 0 is the id sent with the request and column 1 must
                    // parse as an int.
                    ServiceMart.promoBitmaps = new Bitmap[ServiceMart.promoSlides.length];
                    for (int x=0; x<ServiceMart.promoSlides.length; x++) {
                        // Once leavingFlag is set, the remaining slots are set to null instead of
                        // loaded, so no further loads start.
                        if (!instance.leavingFlag)
                            ServiceMart.promoBitmaps[x] = instance.sessionHelper.loadPhoto(ServiceMart.promoSlides[x][0], Integer.parseInt(ServiceMart.promoSlides[x][1]), "?cmd=idj564rgf765igt&id_user=" + instance.userId + "&token=" + instance.userToken + "&id_slide_promo=" + ServiceMart.promoSlides[x][0]);
                        else
                            ServiceMart.promoBitmaps[x] = null;
                    }
                } catch (Exception e) {
                }

                // Posted even after an exception, so the UI step runs whether or not every bitmap
                // loaded.
                instance.runOnUiThread(new MartRunnable(instance, 1));
            }
            break;

            case 1: {
                ServiceMart instance = mart;
                try {
                    for (ServiceMart.CategoryItem category : instance.customCategories) {
                        if (!instance.leavingFlag) {
                            category.image = instance.sessionHelper.loadImage(category.id, 1, 1, "?cmd=nbmfh76thiwyti5&id_user=" + instance.userId + "&token=" + instance.userToken + "&id_category=" + category.id);
                            // A refresh is posted after each loaded image, so categories update
                            // one at a time instead of after the whole list.
                            instance.runOnUiThread(new MartLoader(instance, 2));
                        } else
                            category.image = null;
                    }
                } catch (Exception e) {
                }
            }
            break;

            default: {
                ServiceMart instance = mart;
                try {
                    instance.customCategoryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
            break;
        }
    }
}
