/*
 * Background work for the order detail screen, with action choosing the request and the UI-thread
 * task that receives its result. Action 0 posts the user, token, merchant and language form to one
 * of two commands picked by status, then queues DetailOrderResponse with action 0. Action 1 posts
 * a rating form and queues DetailOrderReviewResponse. Any other action downloads the driver image
 * into mapBitmap and queues DetailOrderImageTask with action 2 to display it. Each branch swallows
 * exceptions and still queues its follow-up task, so the screen gets a result that is empty or
 * stale when the request fails.
 */
package app.handlers;

import com.lordedor.indojek.DetailOrder;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class DetailOrderRequest
        implements Runnable {
    /**
     * Picks the branch in run: 0 is the merchant request, 1 the rating post, and any other value
     * the driver image download.
     */
    public final int action;
    public final DetailOrder order;

    public DetailOrderRequest(DetailOrder order, int action) {
        this.action = action;
        this.order = order;
    }

    @Override
    public final void run() {
        // Defaults to empty, so a failed post reaches the handler as an empty string.
        String response = "";
        DetailOrder detailOrder;
        switch (this.action) {
            case 0: {
                detailOrder = this.order;
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(detailOrder.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(detailOrder.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("id_merchant", new StringBody(String.valueOf(detailOrder.totalText), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(detailOrder.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    // A status of 0 selects the first command and any other status the second;
                    // both receive the same form.
                    response = detailOrder.status == 0 ? detailOrder.prefs.postEntity(entity, "?cmd=zef67yt5ght6ty78i") : detailOrder.prefs.postEntity(entity, "?cmd=zbhdf67y5ith89riu");
                } catch (Exception ignored) {
                }
                detailOrder.runOnUiThread(new DetailOrderResponse(detailOrder, response, 0));
                return;
            }
            case 1: {
                detailOrder = this.order;
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(detailOrder.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(detailOrder.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("id_transaction", new StringBody(String.valueOf(detailOrder.transactionId), ContentType.TEXT_PLAIN));
                    // Here rating and review come from distanceValue and promoText, while
                    // DetailOrderImageTask's rating post uses rentType and rentValue.
                    builder.addPart("rating", new StringBody(String.valueOf(detailOrder.distanceValue), ContentType.TEXT_PLAIN));
                    builder.addPart("review", new StringBody(detailOrder.promoText, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(detailOrder.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    response = detailOrder.prefs.postEntity(entity, "?cmd=lmdf765ty87rg8i6yi");
                } catch (Exception ignored) {
                }
                // The rating result is handled by DetailOrderReviewResponse.
                detailOrder.runOnUiThread(new DetailOrderReviewResponse(detailOrder, response));
                return;
            }
            default: {
                detailOrder = this.order;
                try {
                    // When backPressed is true, nothing is downloaded and mapBitmap becomes null,
                    // so the photo task shows the placeholder. Otherwise remarks serves as the
                    // image key and as id_driver in the query. A null backPressed throws inside
                    // the try and leaves mapBitmap as it was.
                    detailOrder.mapBitmap = !detailOrder.backPressed.booleanValue()
                            ? detailOrder.prefs.loadImage(detailOrder.remarks, 0, 1, "?cmd=opefh65thw875yhitu&id_user=" + detailOrder.userId + "&token=" + detailOrder.userToken + "&id_driver=" + detailOrder.remarks) : null;
                } catch (Exception ignored) {
                }
                // The photo is set through runOnUiThread because DetailOrderImageTask's photo
                // branch changes an ImageView.
                detailOrder.runOnUiThread(new DetailOrderImageTask(detailOrder, 2));
                return;
            }
        }
    }
}
