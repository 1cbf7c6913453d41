/*
 * Runnable whose job is chosen by taskType: 0 posts a merchant search to the server, 1 downloads
 * each merchant's photo, and any other value refreshes the merchant list adapter. Types 0 and 1 do
 * network work off the UI thread and hand results back through runOnUiThread. Type 0 returns the
 * search reply as a ResponseTask with code 9. Type 1 posts a new MerchantTask of type 2 after each
 * photo, so the default branch redraws the list on the UI thread as images arrive.
 */
package app.handlers;

import com.lordedor.indojek.SearchMerchant;

import app.callbacks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class MerchantTask implements Runnable {
    public final int taskType;
    public final SearchMerchant self;

    public MerchantTask(SearchMerchant aa, int bb){
        taskType = bb;
        self=aa;
    }

    @Override
    public final void run() {
        switch (taskType){
            case 0:{
                String resp="";
                try {
                    MultipartEntityBuilder entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    ContentType contentType = ContentType.TEXT_PLAIN;
                    entity.addPart("id_user", new StringBody(self.userId, contentType));
                    entity.addPart("token", new StringBody(self.userToken, contentType));
                    entity.addPart("tipe", new StringBody(String.valueOf(self.serviceType), contentType));
                    entity.addPart("keyword", new StringBody(self.keyword, contentType));
                    // Coordinates go out as integer microdegrees by scaling by 1.0E6 and
                    // truncating toward zero, so 1.5 becomes 1500000.
                    entity.addPart("latitude", new StringBody(String.valueOf((int) (self.latitude * 1.0E6d)), contentType));
                    entity.addPart("longitude", new StringBody(String.valueOf((int) (self.longitude * 1.0E6d)), contentType));
                    entity.addPart("lang", new StringBody(self.languageCode, contentType));
                    HttpEntity he=entity.build();
                    resp=self.controller.postEntity(he, "?cmd=zbdyut76tyw897i");
                }catch (Exception ignored){
                }
                // Posted even when the request threw, in which case the UI receives an empty
                // string.
                self.runOnUiThread(new ResponseTask(9, self, resp));
            } break;
            case 1:{
                try {
                    // Any exception during the loop ends it, and the remaining merchants keep
                    // whatever photo they had.
                    for (SearchMerchant.Merchant v : self.merchants){
                        // exitRequested is checked per merchant, so once it is set, each remaining
                        // merchant gets a null photo instead of a download.
                        if (!self.exitRequested){
                            String cmdParams ="?cmd=quhd76yiuhr7iti&id_user=" +
                                    self.userId + "&token=" +
                                    self.userToken +
                                    "&id_merchant=" + v.merchantId;
                            v.photo=self.controller.loadImage(v.merchantId, 2, v.ownerId, cmdParams);
                            // One adapter refresh is queued per downloaded photo.
                            self.runOnUiThread(new MerchantTask(self, 2));
                        } else {
                            v.photo=null;
                        }
                    }
                } catch (Exception ignored){
                }
            }break;
            // Handles every taskType other than 0 and 1; it touches the adapter, so it is the
            // branch posted to the UI thread.
            default:{
                try {
                    self.merchantAdapter.notifyDataSetChanged();
                }catch (Exception ignored){
                }
            }
        }
    }
}
