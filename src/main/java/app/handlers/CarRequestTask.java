/*
 * Builds one of three multipart form posts from a ServiceCar's fields, sends it through the car's
 * appHelper.postEntity, and hands the reply text back to the activity on its UI thread. kind
 * selects the request: 0 and any value other than 1 send user credentials with the current
 * position, while 1 sends a full order with pickup, two drop-offs, distance, price and payment
 * fields. Every branch posts a response task even when the request throws, and then the text is
 * the empty string. The reply for kind 0 goes to ServiceResponseTask with 0, kind 1 to
 * ServiceResponseTask with 2, and the rest to ServiceCarResponseTask with 1.
 */
package app.handlers;

import android.util.Log;

import com.lordedor.indojek.ServiceCar;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * Run it off the UI thread: run blocks on the network call and only then queues its result with
 * runOnUiThread.
 */
public final class CarRequestTask implements Runnable {
    public final ServiceCar car;
    /**
     * Chooses the branch in run; any value other than 0 and 1 falls to the default branch.
     */
    public final int kind;

    public CarRequestTask(ServiceCar car, int kind) {
        this.kind = kind;
        this.car = car;
    }

    @Override
    public final void run() {
        // Starts empty so that a failed request still reaches the response task, with an empty
        // string as its reply.
        String responseText = "";
        switch (kind) {
            case 0:
                ServiceCar serviceCar1 = car;
                try {
                    MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entBuilder.addPart("id_user", new StringBody(serviceCar1.userId, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("token", new StringBody(serviceCar1.userToken, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("tipe_layanan", new StringBody("2", ContentType.TEXT_PLAIN));
                    // Coordinates go out as whole millionths of a degree, truncated toward zero by
                    // the int cast: a curLat of 1.2345678 gives 1234567.8, which is sent as
                    // 1234567.
                    entBuilder.addPart("latitude", new StringBody(String.valueOf((int) (serviceCar1.curLat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("longitude", new StringBody(String.valueOf((int) (serviceCar1.curLng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("lang", new StringBody(serviceCar1.languageId, ContentType.TEXT_PLAIN));
                    // If building a part or the post itself throws, the exception is dropped and
                    // responseText keeps its empty value, which is still delivered below.
                    HttpEntity httpServiceEntity = entBuilder.build();
                    // Do Request
                    responseText = serviceCar1.appHelper.postEntity(httpServiceEntity, "?cmd=hd4rgh6875tyirg");
                } catch (Exception ignored) {
                }

                // Response
                serviceCar1.runOnUiThread(new ServiceResponseTask(serviceCar1, responseText, 0));
                break;
            case 1:
                ServiceCar serviceCar2 = car;
                responseText = "";
                try {
                    MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entBuilder.addPart("id_user", new StringBody(serviceCar2.userId, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("token", new StringBody(serviceCar2.userToken, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("tipe", new StringBody("2", ContentType.TEXT_PLAIN));
                    // In this branch id_merchant and detail are always sent as empty strings.
                    entBuilder.addPart("id_merchant", new StringBody("", ContentType.TEXT_PLAIN));
                    entBuilder.addPart("from_address", new StringBody(serviceCar2.fromAddress, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("from_note", new StringBody(serviceCar2.fromNote, ContentType.TEXT_PLAIN));
                    // The pickup, both drop-off points and the current position all use the same
                    // millionths encoding with truncation as in kind 0.
                    entBuilder.addPart("from_latitude", new StringBody(String.valueOf((int) (serviceCar2.fromLat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("from_longitude", new StringBody(String.valueOf((int) (serviceCar2.fromLng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_address", new StringBody(serviceCar2.toAddress, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_note", new StringBody(serviceCar2.toNote, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_latitude", new StringBody(String.valueOf((int) (serviceCar2.toLat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_longitude", new StringBody(String.valueOf((int) (serviceCar2.toLng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_address2", new StringBody(serviceCar2.to2Address, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_note2", new StringBody(serviceCar2.to2Note, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_latitude2", new StringBody(String.valueOf((int) (serviceCar2.to2Lat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("to_longitude2", new StringBody(String.valueOf((int) (serviceCar2.to2Lng * 1e6)), ContentType.TEXT_PLAIN));
                    // distance, basePrice and paymentMode are sent as plain String.valueOf text,
                    // with no scaling.
                    entBuilder.addPart("distance", new StringBody(String.valueOf(serviceCar2.distance), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("price", new StringBody(String.valueOf(serviceCar2.basePrice), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("detail", new StringBody("", ContentType.TEXT_PLAIN));
                    entBuilder.addPart("note", new StringBody(serviceCar2.fromDetailNote, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("req_driver", new StringBody(serviceCar2.driverOption, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("id_kupon_promo", new StringBody(serviceCar2.promoCode, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("mode_wallet", new StringBody(String.valueOf(serviceCar2.paymentMode), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("current_latitude", new StringBody(String.valueOf((int) (serviceCar2.curLat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("current_longitude", new StringBody(String.valueOf((int) (serviceCar2.curLng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("lang", new StringBody(serviceCar2.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity postUploadEntity = entBuilder.build();
                    // Do Request
                    responseText = serviceCar2.appHelper.postEntity(postUploadEntity, "?cmd=endhu6785th8ugihey");
                } catch (Exception e) {
                    // Unlike the other two branches, this failure is logged; the empty reply is
                    // still handed to the response task afterwards.
                    Log.e("CarRequestTask", "Order request failed", e);
                }
                // Response
                serviceCar2.runOnUiThread(new ServiceResponseTask(serviceCar2, responseText, 2));
                break;
            // Sends the same credential and position payload as kind 0, but under the field name
            // tipe instead of tipe_layanan and to a different command path.
            default:
                ServiceCar serviceCar3 = car;
                responseText = "";
                try {
                    MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entBuilder.addPart("id_user", new StringBody(serviceCar3.userId, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("token", new StringBody(serviceCar3.userToken, ContentType.TEXT_PLAIN));
                    entBuilder.addPart("tipe", new StringBody("2", ContentType.TEXT_PLAIN));
                    entBuilder.addPart("latitude", new StringBody(String.valueOf((int) (serviceCar3.curLat * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("longitude", new StringBody(String.valueOf((int) (serviceCar3.curLng * 1e6)), ContentType.TEXT_PLAIN));
                    entBuilder.addPart("lang", new StringBody(serviceCar3.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity putUploadEntity = entBuilder.build();
                    // Do Request
                    responseText = serviceCar3.appHelper.postEntity(putUploadEntity, "?cmd=nvbtf7655thw87rt57");
                } catch (Exception ignored) {
                }
                // Response
                serviceCar3.runOnUiThread(new ServiceCarResponseTask(serviceCar3, responseText, 1));
                break;
        }

    }
}
