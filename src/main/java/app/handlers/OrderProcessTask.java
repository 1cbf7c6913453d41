/*
 * Runs one of three order-screen steps for OrderOnProcess, selected by mode. Mode 0 posts id_user,
 * token, id_transaction and lang as a multipart form through imageHelper.postEntity and hands the
 * reply to an OrderStatusHandler on the UI thread. Mode 1 posts the same fields without lang and
 * ignores the reply. Any other mode sets the driver photo and may call drawMarkers, so it touches
 * views and belongs on the UI thread.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lordedor.indojek.OrderOnProcess;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class OrderProcessTask implements Runnable {
    public final int mode;
    public final OrderOnProcess order;

    public OrderProcessTask(OrderOnProcess process, int m){
        mode = m;
        order = process;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final OrderOnProcess order1 = order;
                // Starts empty, so a failed request still reaches OrderStatusHandler, with an
                // empty string in place of a reply.
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(order1.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(order1.userToken, ContentType.TEXT_PLAIN));
                    // transactionId is sent as its decimal text.
                    builder.addPart("id_transaction", new StringBody(String.valueOf(order1.transactionId), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(order1.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    response = order1.imageHelper.postEntity(entity, "?cmd=hd564trg7i5tiugjyi");
                } catch (Exception e) {}
                // This sits outside the try, so the handler is posted on success and failure
                // alike.
                order1.runOnUiThread(new OrderStatusHandler(order1, response, 0));
                break;
            }
            case 1: {
                final OrderOnProcess order1 = order;
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(order1.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(order1.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("id_transaction", new StringBody(String.valueOf(order1.transactionId), ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    // The reply is discarded and any failure is swallowed, so this mode gives no
                    // sign of the outcome.
                    order1.imageHelper.postEntity(entity, "?cmd=unfmg67ygrwur78yig");
                } catch (Exception e) {}
                break;
            }
            default: {
                final OrderOnProcess order1 = order;
                try {
                    Bitmap photo = order1.driverPhotoBitmap;
                    // Nothing is shown until a photo bitmap has been stored.
                    if (photo != null) {
                        ImageView image = order1.driverPhotoView;
                        // The find-driver dialog comes only with a photo, firstStart 1, etaEnabled "1"
                        // and a non-empty lastStatus. A null etaEnabled or lastStatus throws, which leaves
                        // the image set but skips the info.
                        image.setImageBitmap(BitmapUtil.toCircle(photo));
                        if (order1.firstStart == 1 && order1.etaEnabled.equals("1") && !order1.lastStatus.equals("")) {
                            order1.drawMarkers();
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }
}
