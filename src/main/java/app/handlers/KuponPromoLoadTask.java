/*
 * Runs KuponPromo work chosen by action. Action 0 posts the user's id, token, service type, fare
 * and language as a multipart form. It always hands the reply to a ResponseTask with code 10 on
 * the UI thread, even when the request failed. Other actions only ask the adapter to redraw.
 */
package app.handlers;

import com.lordedor.indojek.KuponPromo;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * KuponPromo work: action 0 fetches the coupons for the service type and fare, any other action
 * refreshes the list.
 */
public final class KuponPromoLoadTask implements Runnable {

    public KuponPromoLoadTask(KuponPromo host, int idx) {
        this.action = idx;
        this.host = host;
    }

    public final int action;
    public final KuponPromo host;

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                KuponPromo host = this.host;
                // Stays empty when building or posting the form fails. The ResponseTask then
                // receives an empty reply rather than being skipped.
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(host.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(host.userToken, ContentType.TEXT_PLAIN));
                    // Numeric fields are sent as their decimal text via String.valueOf.
                    builder.addPart("tipe", new StringBody(String.valueOf(host.serviceType), ContentType.TEXT_PLAIN));
                    builder.addPart("biaya", new StringBody(String.valueOf(host.fare), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(host.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    response = host.appHelper.postEntity(entity, "?cmd=kpdh674tgiu87rgfy");
                } catch (Exception e) {
                }
                host.runOnUiThread(new ResponseTask(10, host, response));
                break;
            }
            default: {
                try {
                    // A null adapter or any other failure here is ignored.
                    this.host.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

}
