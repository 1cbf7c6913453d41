/*
 * Drives the home screen's promo slider and two related server calls, with action choosing the
 * job. Action 0 posts an empty form and passes the reply to HomeResponseTask. Action 1 sends the
 * user's gcm code and drops the reply. Action 2 downloads every promo image into the static
 * Home.promoBitmaps, and any action above 3 or below 0 loads a single default promo into
 * promoBitmap; both then queue HomeTask on the UI thread. Action 3 advances the pager and
 * reschedules itself. Promo rows and bitmaps live in static fields on Home, shared by every
 * instance.
 */
package app.handlers;

import android.graphics.Bitmap;

import com.lordedor.indojek.Home;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class HomeSliderTask implements Runnable {
    public final int action;
    public final Home home;

    public HomeSliderTask(Home home, int action) {
        this.action = action;
        this.home = home;
    }

    @Override
    public final void run() {
        String[][] promos;
        final Home home;
        switch (this.action) {
            case 0:
                home = this.home;
                promos = Home.promoData;
                String response = "";
                try {
                    // The form has no parts, so the command alone selects the request.
                    final HttpEntity entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).build();
                    response = home.uiHelper.postEntity(entity, "?cmd=zjdg674hiurg786yi");

                } catch (Exception ignored) {
                }

                final String finalResponse = response;
                // Queued even when the post failed, in which case it carries an empty reply.
                home.runOnUiThread(new HomeResponseTask(home, finalResponse, 0));
                break;
            case 1:
                home = this.home;
                promos = Home.promoData;


                try {
                    final MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(home.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(home.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("gcm", new StringBody(home.userCode, ContentType.TEXT_PLAIN));

                    final HttpEntity entity = builder.build();
                    // The reply is discarded and failures are swallowed, so this branch sends
                    // nothing to the UI.
                    home.uiHelper.postEntity(entity, "?cmd=vbdg6754hou8yrg8ii");

                } catch (Exception ignored) {
                }
                break;
            case 2:
                home = this.home;
                promos = Home.promoData;

                try {
                    // Allocated before the loop, so any slot the loop doesn't reach because of an
                    // exception stays null.
                    Home.promoBitmaps = new Bitmap[Home.promoData.length];

                    for (int i = 0; i < Home.promoData.length; ++i) {
                        // exitFlag is checked for each image, so setting it mid-loop stops further
                        // downloads and leaves the remaining slots null.
                        if (!home.exitFlag) {
                            // Each promoData row gives the slide id in column 0 and an int for
                            // loadPhoto in column 1; a non-numeric column 1 throws and ends the
                            // loop.
                            Home.promoBitmaps[i] = BitmapUtil.toRoundedCorners(home.uiHelper.loadPhoto(Home.promoData[i][0], Integer.parseInt(Home.promoData[i][1]), "?cmd=idj564rgf765igt&id_user=" + home.userId + "&token=" + home.userToken + "&id_slide_promo=" + Home.promoData[i][0]));
                        } else {
                            Home.promoBitmaps[i] = null;
                        }
                    }
                } catch (Exception ignored) {
                }
                // HomeTask action 2 runs even if the loop aborted, so the UI gets whichever slots
                // were filled.
                home.runOnUiThread(new HomeTask(home, 2));
                break;
            case 3:
                home = this.home;
                final int currentSlide = home.promoIndex;
                // Wraps from the last slide to the first: with promoCount 3, the index goes 0, 1,
                // 2, 0.
                home.promoIndex = currentSlide < Home.promoCount - 1 ? currentSlide + 1 : 0;
                // This branch changes a view directly, so it has to run on the UI thread, unlike
                // the network branches.
                home.promoPager.setCurrentItem(home.promoIndex);

                // repeat sliding the pages automatically in every 5 seconds
                home.handler.postDelayed(new HomeSliderTask(home, 3), 5000L);
                break;
            default:
                home = this.home;
                promos = Home.promoData;

                try {
                    // Uses slide id "0" and 10000 as the loadPhoto arguments; when exitFlag is
                    // set, nothing is downloaded and promoBitmap becomes null.
                    home.promoBitmap = !home.exitFlag ? BitmapUtil.toRoundedCorners(home.uiHelper.loadPhoto("0", 10000, "?cmd=idj564rgf765igt&id_user=" + home.userId + "&token=" + home.userToken + "&id_slide_promo=0")) : null;
                } catch (Exception ignored) {
                }

                // HomeTask action 3 runs whether promoBitmap was loaded or is null.
                home.runOnUiThread(new HomeTask(home, 3));
                break;
        }
    }
}
