/*
 * Runs work for the Invoice screen, with kind choosing the task. Kind 0 is meant for a background
 * thread: it posts a multipart form with the user id, token, transaction id and language, then
 * hands the response to ResponseTask kind 9 on the UI thread. Any other kind sets the driver photo
 * view, so it must run on the UI thread.
 */
package app.handlers;

import android.graphics.Bitmap;

import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.R;

import app.tasks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class InvoiceLoader implements Runnable {
    public final int kind;

    public final Invoice owner;

    public InvoiceLoader(Invoice owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                Invoice confirm = this.owner;
                String string2 = "";
                try {
                    MultipartEntityBuilder mul = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    
                    mul.addPart("id_user", new StringBody(confirm.userId, ContentType.TEXT_PLAIN));
                    mul.addPart("token", new StringBody(confirm.userToken, ContentType.TEXT_PLAIN));
                    mul.addPart("id_transaction", new StringBody(String.valueOf(confirm.transactionId), ContentType.TEXT_PLAIN));
                    mul.addPart("lang", new StringBody(confirm.languageId, ContentType.TEXT_PLAIN));

                    HttpEntity build = mul.build();
                    // Any failure while building or posting leaves string2 empty, and that empty
                    // string is still delivered to ResponseTask, so the UI always receives a
                    // callback.
                    string2 = confirm.appHelper.postEntity(build, "?cmd=kdfv65trfgurfu5t7i");
                } catch (Exception ignored) {
                }
                confirm.runOnUiThread(new ResponseTask(9, confirm, string2));
                return;
            }
            
            default: {
                Invoice confirm = this.owner;
                try {
                    Bitmap bitmap = confirm.photoBitmap;
                    // A loaded photo is shown clipped to a circle by BitmapUtil.toCircle. Without
                    // one, the bundled placeholder image is used.
                    if (bitmap != null) {
                    	confirm.driverPhoto.setImageBitmap(BitmapUtil.toCircle(bitmap));
                    } else {
                    	confirm.driverPhoto.setImageResource(R.mipmap.ic_foto_driver);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
        
        }
    }
}
