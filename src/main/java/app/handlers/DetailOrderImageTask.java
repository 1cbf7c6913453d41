/*
 * Runs one of three jobs for the order detail screen, chosen by action. Actions 0 and 1 build a
 * multipart form from the shared DetailOrder fields, post it through prefs.postEntity and queue a
 * reply handler on the UI thread with runOnUiThread. Any other action sets the driver photo view
 * directly, so it is meant to run on the UI thread; DetailOrderRequest queues it that way with
 * action 2 after loading mapBitmap. A failed post still queues its handler, with an empty
 * response.
 */
package app.handlers;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class DetailOrderImageTask implements Runnable {
    /**
     * Picks the branch in run: 0 is the rating post, 1 the transaction post, and any other value
     * the photo update.
     */
    public final int action;
    public final DetailOrder order;

    public DetailOrderImageTask(DetailOrder order, int action) {
        this.action = action;
        this.order = order;
    }

    /**
     * Sends id_user, token, id_transaction, rating, review and lang; the rating and review parts
     * come from the order's rentType and rentValue.
     */
    private void postRating() {
        MultipartEntityBuilder builder;
        // Stays empty if building or posting the form throws, so the reply handler still runs,
        // with an empty string.
        String response = "";
        final DetailOrder order = this.order;


        try {
            // BROWSER_COMPATIBLE mode writes each part with only a Content-Disposition header, the
            // way a browser form post does.
            builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart("id_user", new StringBody(order.userId, ContentType.TEXT_PLAIN));
            builder.addPart("token", new StringBody(order.userToken, ContentType.TEXT_PLAIN));
            builder.addPart("id_transaction", new StringBody(String.valueOf(order.transactionId), ContentType.TEXT_PLAIN));
            builder.addPart("rating", new StringBody(String.valueOf(order.rentType), ContentType.TEXT_PLAIN));
            builder.addPart("review", new StringBody(order.rentValue, ContentType.TEXT_PLAIN));
            builder.addPart("lang", new StringBody(order.languageId, ContentType.TEXT_PLAIN));

            final HttpEntity entity = builder.build();
            response = order.prefs.postEntity(entity, "?cmd=lodg64tyuirg87iryw");
        } catch (final Exception ignored) {
        }

        // Action 1 tells this reply apart from the one DetailOrderRequest sends with 0.
        order.runOnUiThread(new DetailOrderReviewResponse(order, response));
    }

    /**
     * Sends the same form as postRating without rating and review, to a different command, and
     * passes action 1 to DetailOrderResponse.
     */
    private void postTransaction() {
        MultipartEntityBuilder builder;
        String response = "";
        final DetailOrder order = this.order;

        try {
            builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart("id_user", new StringBody(order.userId, ContentType.TEXT_PLAIN));
            builder.addPart("token", new StringBody(order.userToken, ContentType.TEXT_PLAIN));
            builder.addPart("id_transaction", new StringBody(String.valueOf(order.transactionId), ContentType.TEXT_PLAIN));
            builder.addPart("lang", new StringBody(order.languageId, ContentType.TEXT_PLAIN));

            final HttpEntity entity = builder.build();
            response = order.prefs.postEntity(entity, "?cmd=gdhfg678ity5ioet8o");
        } catch (final Exception ignored) {
        }

        // Action 1 lets DetailOrderResponse tell this reply apart from DetailOrderRequest's
        // action 0.
        order.runOnUiThread(new DetailOrderResponse(order, response, 1));
    }

    /**
     * Sets an ImageView from mapBitmap, which DetailOrderRequest's default branch fills or sets to
     * null before queuing this task.
     */
    private void showDriverPhoto(){
        final DetailOrder order = this.order;

        try {
            // A null bitmap, which DetailOrderRequest sets when backPressed is true, falls back to
            // the bundled driver placeholder; otherwise the bitmap is cropped to a circle by
            // BitmapUtil.toCircle.
            if (order.mapBitmap != null) {
                order.driverPhoto.setImageBitmap(BitmapUtil.toCircle(order.mapBitmap));
            } else {
                order.driverPhoto.setImageResource(R.mipmap.ic_foto_driver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                postRating();
                break;
            case 1:
                postTransaction();
                break;
            // Every value other than 0 and 1 shows the photo, including the 2 that
            // DetailOrderRequest passes.
            default:
                showDriverPhoto();
                break;
        }
    }
}
