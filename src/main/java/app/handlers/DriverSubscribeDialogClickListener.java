/*
 * Confirms removing one subscribed driver, chosen by the index given at construction. It flags a
 * return to the account screen, deletes that driver's record from the local database, then removes
 * the driver from the screen's list.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.DriverSubscribe;

public final class DriverSubscribeDialogClickListener implements DialogInterface.OnClickListener {
	public final int index;
	public final DriverSubscribe owner;

	public DriverSubscribeDialogClickListener(DriverSubscribe owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DriverSubscribe m = this.owner;
		int i = this.index;
		try {
			m.returnToAccount = true;
		} catch (Exception err) {}
		// remove driver from user's list
		m.db.openDatabase();
		// The driver id is read from drivers[i] before removeDriver(i) runs.
		m.db.removeRecord(m.drivers[i].driverId);
		m.db.close();
		m.removeDriver(i);
	}
}
