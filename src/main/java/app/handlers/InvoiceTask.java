/*
 * Does blocking network work for an Invoice screen and hands the result to its UI thread. Action 0
 * posts the user's rating and review for a transaction as a multipart form. It passes the raw
 * response, or an empty string on any exception, to ResponseTask with code 4. Any other action
 * loads the image for the id in pendingMessage into photoBitmap unless isFinished is true, then
 * posts InvoiceLoader with code 1. Both paths block before calling runOnUiThread, so run() belongs
 * on a worker thread.
 */
package app.handlers;

import com.lordedor.indojek.Invoice;

import app.callbacks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class InvoiceTask implements Runnable {
    public final int action;
    public final Invoice invoice;

    public InvoiceTask(Invoice invoice, int i) {
        this.action = i;
        this.invoice = invoice;
    }

    @Override
    public final void run() {
        int i = this.action;
        Invoice canvas = this.invoice;
        switch (i) {
            case 0:
                String url;
                try {
                    MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    httpEntityBuilder.addPart("id_user", new StringBody(canvas.userId, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("token", new StringBody(canvas.userToken, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("id_transaction", new StringBody(String.valueOf(canvas.transactionId), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("rating", new StringBody(String.valueOf(canvas.reviewScore), ContentType.TEXT_PLAIN));
                    // The review text sent to the server is taken from the errorText field.
                    httpEntityBuilder.addPart("review", new StringBody(canvas.errorText, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("lang", new StringBody(canvas.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity httpEntity = httpEntityBuilder.build();
                    url = canvas.appHelper.postEntity(httpEntity, "?cmd=lmdf765ty87rg8i6yi");
                } catch (Exception ignored) {
                    // An empty string is the failure signal that ResponseTask receives.
                    url = "";
                }
                canvas.runOnUiThread(new ResponseTask(4, canvas, url));
                return;
            default:
                try {
                    // When isFinished is true, photoBitmap is cleared to null. If isFinished is
                    // null, booleanValue() throws, and the catch keeps the previous bitmap. A
                    // failed load also keeps it.
                    canvas.photoBitmap = !canvas.isFinished.booleanValue()
                            ? canvas.appHelper.loadImage(canvas.pendingMessage, 0, 1, "?cmd=opefh65thw875yhitu&id_user=" + canvas.userId + "&token=" + canvas.userToken + "&id_driver=" + canvas.pendingMessage)
                            : null;
                } catch (Exception ignored) {
                }
                // InvoiceLoader is posted whether or not the image loaded, so the UI always gets a
                // refresh.
                canvas.runOnUiThread(new InvoiceLoader(canvas, 1));
        }
    }
}
