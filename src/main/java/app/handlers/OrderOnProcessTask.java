/*
 * Background runnable for the order-in-progress screen, chosen by mode. Mode 0 posts the
 * transaction to one server command and hands the reply to OrderStatusHandler mode 1. Mode 1 posts
 * a cancel request carrying pendingNote as the note and hands the reply to ResponseTask 11. Any
 * other mode loads the driver photo and posts OrderProcessTask mode 2. Every result reaches the UI
 * thread through runOnUiThread, so this class touches no views itself.
 */
package app.handlers;

import com.lordedor.indojek.OrderOnProcess;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class OrderOnProcessTask implements Runnable {
    public final OrderOnProcess process;
    public final int mode;


    public OrderOnProcessTask(OrderOnProcess process, int mode) {
        this.mode = mode;
        this.process = process;
    }

    @Override
    public void run() {
        // Stays empty if building or posting the request throws, and the handler posted afterwards
        // then receives the empty string.
        String result = "";
        switch (mode){
            case 0:
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(process.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(process.userToken, ContentType.TEXT_PLAIN));
                    // The transaction id is sent as its decimal string form.
                    builder.addPart("id_transaction", new StringBody(String.valueOf(process.transactionId), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(process.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    result = process.imageHelper.postEntity(entity, "?cmd=hd564trg7i5tiugjyi");
                } catch (Exception ex) {
                }
                process.runOnUiThread(new OrderStatusHandler(process, result, 1));
                break;
            case 1:
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(process.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(process.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("id_transaction", new StringBody(String.valueOf(process.transactionId), ContentType.TEXT_PLAIN));
                    // pendingNote goes out as cancel_note, so it has to be set before this mode
                    // runs.
                    builder.addPart("cancel_note", new StringBody(process.pendingNote, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(process.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    result = process.imageHelper.postEntity(entity, "?cmd=jsdg654rg7iyiyjfgt");
                } catch (Exception ex) {
                }
                // Mode 1 answers through ResponseTask 11 instead of the OrderStatusHandler used by
                // mode 0.
                process.runOnUiThread(new ResponseTask(11, process, result));
                break;
            default:
                try {
                    // While the screen is finishing, the photo is set to null with no image load;
                    // otherwise lastStatus serves both as the image key and as id_driver in the
                    // query.
                    process.driverPhotoBitmap = process.finishing ? null : process.imageHelper.loadImage(process.lastStatus, 0, 1, "?cmd=opefh65thw875yhitu&id_user=" +process.userId+ "&token=" + process.userToken + "&id_driver=" + process.lastStatus);
                } catch (Exception ignored) {
                }
                // Posted even when the load throws, in which case driverPhotoBitmap keeps whatever
                // value it had before.
                process.runOnUiThread(new OrderProcessTask(process,2));
        }
    }
 }
