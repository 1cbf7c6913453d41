/*
 * Builds a multipart text form from the order screen's user fields, transaction id and language,
 * and posts it to one of two server commands by mode. Mode 0 passes the reply to OrderStatusTask
 * mode 1. Any other mode adds a fixed cancel_note and passes the reply to ResponseTask mode 5.
 * Both reply handlers are queued with runOnUiThread. If building or posting throws, the reply
 * stays "" and the queued task still runs.
 */
package app.handlers;

import com.lordedor.indojek.OrderSavedAnimated;

import app.callbacks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class OrderSavedTask implements Runnable {

	private final int mode;
	private final OrderSavedAnimated orderSaved;

	public OrderSavedTask(OrderSavedAnimated orderSaved, int mode){
		this.mode = mode;
		this.orderSaved = orderSaved;
	}

	@Override
	public final void run() {
		String result = "";

		switch (this.mode){
			case 0:
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentType type = ContentType.TEXT_PLAIN;
					// In both modes the id_user and token parts are filled from the userName and
					// userPhone fields.
					builder.addPart("id_user", new StringBody(orderSaved.userName, type));
					builder.addPart("token", new StringBody(orderSaved.userPhone, type));
					builder.addPart("id_transaction", new StringBody(orderSaved.transactionId, type));
					builder.addPart("lang", new StringBody(orderSaved.languageCode, type));
					HttpEntity entity = builder.build();
					result = orderSaved.appHelper.postEntity(entity, "?cmd=idg54ryurf75irgyti");
				} catch (Exception e) {
				}
				orderSaved.runOnUiThread(new OrderStatusTask(orderSaved, result, 1));
				break;

			default:
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentType type = ContentType.TEXT_PLAIN;
					builder.addPart("id_user", new StringBody(orderSaved.userName, type));
					builder.addPart("token", new StringBody(orderSaved.userPhone, type));
					builder.addPart("id_transaction", new StringBody(String.valueOf(orderSaved.transactionId), type));
					// cancel_note is a fixed text sent with every request made in this mode,
					// whatever the screen shows.
					builder.addPart("cancel_note", new StringBody("Belum Ada Driver Yang Pickup Order", type));
					builder.addPart("lang", new StringBody(orderSaved.languageCode, type));
					HttpEntity entity = builder.build();
					result = orderSaved.appHelper.postEntity(entity, "?cmd=fbdy54rgr7i676yogu");
				} catch (Exception e) {
				}
				// The cancel outcome goes to ResponseTask mode 5 on the UI thread.
				orderSaved.runOnUiThread(new ResponseTask(5, orderSaved, result));
				break;
		}
	}
}
