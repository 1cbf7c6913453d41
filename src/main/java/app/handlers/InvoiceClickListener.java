/*
 * Click handler for the invoice screen, with the action code chosen per button. Action 0 returns
 * home. Action 1 toggles a driver subscription stored in a local database under pendingMessage.
 * Any other value opens the order detail for this transaction, with from_invoice set to 1.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.R;

public final class InvoiceClickListener implements View.OnClickListener {
	public final int action;
	public final Invoice owner;

	public InvoiceClickListener(Invoice owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		Invoice m = this.owner;
		switch (this.action) {
			case 0:
				m.returnToHome();
				return;

			case 1:
				// driver subscription button click event
				if (!(m.pendingMessage.equals(""))) {
					m.dbHelper.openDatabase();
					// Status 0 means no record exists, so the click adds one and shows the on
					// icon; any other status removes the record and shows the off icon. Each
					// database call opens and closes its own connection.
					int status = m.dbHelper.existsRecord(m.pendingMessage);
					m.dbHelper.close();
					if (status == 0) {
						// driver can be subscribed
						m.dbHelper.openDatabase();
						m.dbHelper.addIfAbsent(m.pendingMessage);
						m.dbHelper.close();
						m.subscribeButton.setImageResource(R.mipmap.bt_subscribe_on);
					} else {
						// driver can be unsubscribed
						m.dbHelper.openDatabase();
						m.dbHelper.removeRecord(m.pendingMessage);
						m.dbHelper.close();
						m.subscribeButton.setImageResource(R.mipmap.bt_subscribe_off);
					}
				}
				return;

			default:
				Intent j = new Intent(m, DetailOrder.class);
				j.putExtra("from_invoice", 1);
				j.putExtra("id_transaksi", m.transactionId);
				m.startActivity(j);
				return;
		}
	}
}
