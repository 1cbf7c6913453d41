/*
 * Runs three tasks for ServiceMart, selected by kind. Kind 0 fetches data from the server off the
 * UI thread and passes the response to ResponseTask kind 11. Kind 1 builds the promo banner pager
 * once all banner bitmaps exist, and any other kind advances the pager. Kinds 1 and 2 share the
 * activity's handler and currentPage, and kind 2 posts itself again every 5000 ms, so the banners
 * keep rotating for as long as the posted callbacks run.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceMart;

import app.callbacks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class MartRunnable implements Runnable {
    public final int kind;

    public final ServiceMart owner;

    public MartRunnable(ServiceMart owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                ServiceMart mainActivity = this.owner;
                String[][] b = ServiceMart.promoSlides;
                String str = "";
                try {
                    MultipartEntityBuilder mul = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    mul.addPart("id_user", new StringBody(mainActivity.userId, ContentType.TEXT_PLAIN));
                    mul.addPart("token", new StringBody(mainActivity.userToken, ContentType.TEXT_PLAIN));
                    mul.addPart("lang", new StringBody(mainActivity.languageCode, ContentType.TEXT_PLAIN));

                    HttpEntity build = mul.build();
                    // If any step throws, str stays empty and ResponseTask still runs with it.
                    str = mainActivity.sessionHelper.postEntity(build, "?cmd=kdfh7t64ri75tiu");
                } catch (Exception ignored) {
                }
                mainActivity.runOnUiThread(new ResponseTask(11, mainActivity, str));
                return;
            }
            
            case 1: {
                // Set up the banner pager once every banner image is loaded
                ServiceMart mainActivity = this.owner;
                int loadFlag = 1;
                try {
                    // The pager is built only when every banner bitmap is present. A null
                    // promoBitmaps array counts as all present.
                    for (int i = 0; i < ServiceMart.promoSlides.length; i++) {
                        Bitmap[] bitmaps = ServiceMart.promoBitmaps;
                        // bitmaps[i] is read for each slide index, so promoBitmaps must be at
                        // least as long as promoSlides. A shorter array throws, and the catch
                        // skips the whole setup.
                        if (bitmaps != null && bitmaps[i] == null) {
                            loadFlag = 0;
                        }
                    }
                    // The promoAdapter null check makes setup happen only once. Later runs that
                    // find all bitmaps present do nothing.
                    if (loadFlag == 1 && mainActivity.promoAdapter == null) {
                        mainActivity.promoAdapter = new ServiceMart.PromoPagerAdapter(mainActivity.getSupportFragmentManager());
                        mainActivity.promoPager = mainActivity.findViewById(R.id.pager);
                        mainActivity.promoPager.setAdapter(mainActivity.promoAdapter);
                        // Auto-rotation starts only when there are two or more banners. It begins
                        // at page 0, and the first step follows 5000 ms later.
                        if (ServiceMart.promoCount > 1) {
                            mainActivity.currentPage = 0;
                            mainActivity.handler = new Handler();
                            try {
                                mainActivity.handler.postDelayed(new MartRunnable(mainActivity, 2), 5000);
                            } catch (Exception ignored) {
                            }
                        }
                        mainActivity.loadingPromoImage.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
      
            default: {
                // Advance to the next banner and schedule the following step
                ServiceMart mainActivity = this.owner;
                int index = mainActivity.currentPage;
                // Wraps to the first page after the last one: with promoCount 3, the pages go 0,
                // 1, 2, 0.
                mainActivity.currentPage = index < ServiceMart.promoCount - 1 ? index + 1 : 0;
                mainActivity.promoPager.setCurrentItem(mainActivity.currentPage);
                try {
                    // Each step schedules the next one on the same handler, which keeps the
                    // 5-second cycle going.
                    mainActivity.handler.postDelayed(new MartRunnable(mainActivity, 2), 5000);
                } catch (Exception ignored) {
                }
                return;
            }
        }
    }
}
