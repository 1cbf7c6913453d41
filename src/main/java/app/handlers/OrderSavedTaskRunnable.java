/*
 * Runnable that posts multipart form requests for an OrderSavedAnimated screen through its
 * appHelper. Both branches send the user id, token and transaction id as plain-text parts. Flag 0
 * adds the service type and discards the reply, while any other flag adds the language code and
 * hands the reply to an OrderStatusTask on the UI thread. The post runs on whatever thread calls
 * run.
 */
package app.handlers;

import com.lordedor.indojek.OrderSavedAnimated;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class OrderSavedTaskRunnable implements Runnable {

    public final int action;
    public final OrderSavedAnimated activity;

    public OrderSavedTaskRunnable(OrderSavedAnimated context, int flag) {
        this.action = flag;
        this.activity = context;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                final OrderSavedAnimated activity = this.activity;

                try {
                    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entityBuilder.addPart("id_user", new StringBody(activity.userName, ContentType.TEXT_PLAIN));
                    // The token part is filled from the activity's userPhone field, and the
                    // id_user part from userName.
                    entityBuilder.addPart("token", new StringBody(activity.userPhone, ContentType.TEXT_PLAIN));
                    entityBuilder.addPart("id_transaction", new StringBody(activity.transactionId, ContentType.TEXT_PLAIN));
                    entityBuilder.addPart("tipe_transaction", new StringBody(activity.serviceType, ContentType.TEXT_PLAIN));
                    HttpEntity entity = entityBuilder.build();
                    // Any exception while building or posting is swallowed, so this branch gives
                    // no sign of failure.
                    activity.appHelper.postEntity(entity, "?cmd=tnfyu58647ygriyef7");
                } catch (Exception ignored) {
                }
                return;
            }

            default: {
                final OrderSavedAnimated activity = this.activity;
                // response starts empty, so if building or posting throws, OrderStatusTask still
                // runs and receives an empty string.
                String response = "";

                try {
                    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entityBuilder.addPart("id_user", new StringBody(activity.userName, ContentType.TEXT_PLAIN));
                    entityBuilder.addPart("token", new StringBody(activity.userPhone, ContentType.TEXT_PLAIN));
                    entityBuilder.addPart("id_transaction", new StringBody(activity.transactionId, ContentType.TEXT_PLAIN));
                    entityBuilder.addPart("lang", new StringBody(activity.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = entityBuilder.build();
                    response = activity.appHelper.postEntity(entity, "?cmd=idg54ryurf75irgyti");
                } catch (Exception ignored) {
                }

                // OrderStatusTask is posted with runOnUiThread rather than called directly, so it
                // runs on the activity's main thread.
                activity.runOnUiThread(new OrderStatusTask(activity, response, 0));
            }
        }
    }
}
