/*
 * Runnable with three jobs chosen by taskType: 0 submits a rental order, 1 fetches data for the
 * chosen service menu, and any other value downloads each category's image. Each job runs its
 * network call on the current thread and passes the result to the ServiceRent screen with
 * runOnUiThread. The order reply goes out as a ResponseTask with code 12, and the menu reply goes
 * to a ServiceRentDataLoader in mode 0. Image progress is posted as RentTask2 with 3 after each
 * download. The order and menu jobs post their result even when the request fails, sending an
 * empty string.
 */
package app.handlers;

import com.lordedor.indojek.ServiceRent;

import app.callbacks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class RentTask implements Runnable {
    public final int taskType;
    public final ServiceRent self;

    public RentTask(ServiceRent aa, int bb){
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
                    // The service type is fixed at "6". Fields that don't apply are sent as empty
                    // strings rather than left out, so the form always carries the full field set.
                    entity.addPart("tipe", new StringBody("6", contentType));
                    entity.addPart("id_merchant", new StringBody("", contentType));
                    entity.addPart("from_address", new StringBody("", contentType));
                    entity.addPart("from_note", new StringBody("", contentType));
                    entity.addPart("from_latitude", new StringBody("", contentType));
                    entity.addPart("from_longitude", new StringBody("", contentType));
                    // The to_* fields carry pickupAddress and pickupTitle while the from_* fields
                    // stay empty. Below, price carries variantName, detail carries
                    // destinationAddress and note carries returnTitle.
                    entity.addPart("to_address", new StringBody(self.pickupAddress, contentType));
                    entity.addPart("to_note", new StringBody(self.pickupTitle, contentType));
                    // Destination and current coordinates are sent as integer microdegrees: scaled
                    // by 1.0E6 and truncated, so 2.25 becomes 2250000.
                    entity.addPart("to_latitude", new StringBody(String.valueOf((int) (self.destLatitude * 1.0E6d)), contentType));
                    entity.addPart("to_longitude", new StringBody(String.valueOf((int) (self.destLongitude * 1.0E6d)), contentType));
                    entity.addPart("distance", new StringBody("", contentType));
                    entity.addPart("price", new StringBody(self.variantName, contentType));
                    entity.addPart("detail", new StringBody(self.destinationAddress, contentType));
                    entity.addPart("note", new StringBody(self.returnTitle, contentType));
                    entity.addPart("req_driver", new StringBody("", contentType));
                    entity.addPart("id_kupon_promo", new StringBody("", contentType));
                    entity.addPart("current_latitude", new StringBody(String.valueOf(((int) (self.curLatitude * 1.0E6d))), contentType));
                    entity.addPart("current_longitude", new StringBody(String.valueOf((int) (self.curLongitude * 1.0E6d)), contentType));
                    entity.addPart("lang", new StringBody(self.languageCode, contentType));
                    HttpEntity he=entity.build();
                    resp=self.apiHelper.postEntity(he, "?cmd=endhu6785th8ugihey");
                }catch (Exception ignored){
                }
                // Runs even after a failed request, so the UI handler must cope with an empty
                // response.
                self.runOnUiThread(new ResponseTask(12, self, resp));
            } break;
            case 1:{
                String resp="";
                try {
                    MultipartEntityBuilder entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    ContentType contentType = ContentType.TEXT_PLAIN;
                    entity.addPart("id_user", new StringBody(self.userId, contentType));
                    entity.addPart("token", new StringBody(self.userToken, contentType));
                    // The id_service_menu part is filled from categoryTitle.
                    entity.addPart("id_service_menu", new StringBody(self.categoryTitle, contentType));
                    entity.addPart("lang", new StringBody(self.languageCode, contentType));
                    HttpEntity he=entity.build();
                    resp=self.apiHelper.postEntity(he, "?cmd=ybf765th98yheti");
                }catch (Exception ignored){
                }
                // The menu reply, or "" on failure, is parsed on the UI thread by
                // ServiceRentDataLoader in mode 0.
                self.runOnUiThread(new ServiceRentDataLoader(self, resp, 0));
            } break;
            // Any taskType other than 0 or 1 lands here and runs the per-item image download loop.
            default:{
                try {
                    for (ServiceRent.CategoryItem v : self.menuItems){
                        // homeRequested is tested per item; once it is set, the rest of the items
                        // get a null image and no further requests are made.
                        if (!self.homeRequested){
                            String cmdParams ="?cmd=xbd764r875tiuyg&id_user=" +
                                    self.userId + "&token=" +
                                    self.userToken +
                                    "&id_service_menu=" + v.id;
                            v.image=self.apiHelper.loadImage(v.id, 3, 1, cmdParams);
                            // One UI refresh is posted after each image, so the images appear one
                            // at a time; an exception ends the loop and leaves the remaining items
                            // untouched.
                            self.runOnUiThread(new RentTask2(self, 3));
                        } else {
                            v.image=null;
                        }
                    }
                } catch (Exception ignored){
                }
            }
        }
    }
}
