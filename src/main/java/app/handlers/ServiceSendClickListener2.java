/*
 * Click handler for the send-package order screen, with the action code chosen per control. Action
 * 0 filters the form fields and checks the route, fare, recipient, name and phone. If every check
 * passes, it shows the loading overlay and submits on a background thread; otherwise it shows a
 * toast for the first failed check. Actions 1 and 3 open the location picker, action 2 confirms
 * the pickup address and moves the screen from step 2 to step 3, action 4 opens the coupon screen
 * with the base fare, action 5 shows the payment mode dialog, and any other value opens saved
 * locations.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;
import com.lordedor.indojek.ServiceSend;

public final class ServiceSendClickListener2 implements View.OnClickListener {
	public final int action;
	public final ServiceSend owner;

	public ServiceSendClickListener2(ServiceSend owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		String message;
		ServiceSend m = this.owner;
		switch (this.action) {
			case 0:
				// Text fields keep only letters, digits and spaces; in the phone each "+62"
				// becomes "0", then only digits stay, e.g. "+62 812-3" gives "08123".
				m.toDetail = m.itemEditText.getText().toString().replaceAll("[^A-Za-z0-9 ]", "");
				m.itemName = m.recipientEditText.getText().toString().replaceAll("[^A-Za-z0-9 ]", "");
				m.recipientName = m.recipientPhoneEditText.getText().toString().trim();
				m.recipientName = m.recipientName.replace("+62", "0");
				m.recipientName = m.recipientName.replaceAll("[^0-9]", "");

				// Route data is checked first. An empty address, or a zero coordinate, distance or
				// base fare, means the route is not ready yet.
				if (m.fromAddress.equals("") || m.fromLat == 0.0 || m.fromLng == 0.0 || m.toAddress.equals("") || m.toLat == 0.0 ||
				  m.toLng == 0.0 || m.distance == 0 || m.baseFare == 0)
					message = m.getResources().getString(R.string.ServiceSendFormEmpty);
				else if (m.toDetail.equals("") || m.itemName.equals("") || m.recipientName.equals(""))
					message = m.getResources().getString(R.string.ServiceSendReceiverEmpty);
				else {
					// These three fields keep everything except apostrophes, unlike the stricter
					// filters above.
					m.fromSuggestion = m.fromDetailEditText.getText().toString().replaceAll("'", "");
					m.fromDetail = m.toDetailEditText.getText().toString().replaceAll("'", "");
					m.recipientPhone = m.noteEditText.getText().toString().replaceAll("'", "");

					// hide the soft keyboard
					m.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					// The name needs at least three non-space characters, e.g. "A B" becomes "AB"
					// and fails.
					String validName = m.itemName.replaceAll(" ", "");
					if (validName.equals("") || validName.length() < 3)
						message = m.getResources().getString(R.string.ErrNameUnvalid);
					else {
						// validate phone number
						m.recipientName = m.recipientName.replace("+62", "0");
						// Needs at least eight characters and digits only; the earlier filter
						// has already removed spaces.
						if ((m.recipientName.length() < 8) || (!m.recipientName.matches("^[+]?[0-9]*$")))
							message = m.getResources().getString(R.string.ErrPhoneUnvalid);
						else {
							// pass the user notes
							m.userNote = (m.itemName + "|" + m.recipientName + "|" + m.toDetail);

							// Just before this, userNote joins name, phone and detail with "|",
							// e.g. "Ann|08123456|box".
							m.loadingOverlay.setVisibility(View.VISIBLE);
							// ServiceSendSubmitter with action 2 runs off the UI thread, and
							// returning here skips the toast below.
							new Thread(new ServiceSendSubmitter(m, 2)).start();
							return;
						}
					}
				}
				// Reached only when a check failed, with message holding the text for the first
				// check that failed.
				Toast.makeText(m, message, Toast.LENGTH_LONG).show();
				return;

			case 1:
				// A zero latitude or longitude means no GPS fix yet, so the picker is not opened.
				if (m.currentLat == 0.0f || m.currentLng == 0.0f) {
					Toast.makeText(m, m.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
				} else {
					// switch to ChooseLocation activity while ensure that the current GPS location has been detected
					Intent i = new Intent(m, ChooseLocation.class);
					i.putExtra("mode", 2);
					i.putExtra("curlat", m.currentLat);
					i.putExtra("curlng", m.currentLng);
					// driversAvailable is sent as the ShowAutoComplete flag.
					i.putExtra("ShowAutoComplete", m.driversAvailable);
					// The chosen location comes back through promoPicker's result callback.
					m.promoPicker.launch(i);
				}
				return;

			case 2:
				// Besides a GPS fix, this action needs a pickup address, which is then copied back
				// into the address field.
				if (m.currentLat == 0.0f || m.currentLng == 0.0f || m.fromAddress.equals("")) {
					Toast.makeText(m, m.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
				} else {
					// refresh the address input
					m.fromEditText.setText(m.fromAddress);

					// set default driver type
					String[] driverOptions = m.getResources().getStringArray(R.array.ArrayOpsiDriver);
					// driverOption is reset to empty, while the field shows the first entry of the
					// driver option array.
					m.driverOption = "";
					m.driverOptionEditText.setText(driverOptions[0]);

					// hide the soft keyboard
					m.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					m.refreshRoute();

					// Only the move from step 2 to step 3 swaps the two address containers for the
					// order form; at any other step the layout stays as it is.
					if (m.step == 2) {
						m.step = 3;
						m.fromContainer.setVisibility(View.GONE);
						m.toContainer.setVisibility(View.GONE);
						m.orderScrollView.setVisibility(View.VISIBLE);
					}
				}
				return;

			case 3:
				if (m.currentLat == 0.0f || m.currentLng == 0.0f) {
					Toast.makeText(m, m.getResources().getString(R.string.ErrLocationUndetected), Toast.LENGTH_LONG).show();
				} else {
					// Same launch as action 1, with mode 2 and the same extras.
					Intent intent = new Intent(m, ChooseLocation.class);
					intent.putExtra("mode", 2);
					intent.putExtra("curlat", m.currentLat);
					intent.putExtra("curlng", m.currentLng);
					intent.putExtra("ShowAutoComplete", m.driversAvailable);
					m.promoPicker.launch(intent);
				}
				return;

			case 4:
				// The coupon screen needs a fare, so a zero base fare shows the form-empty message
				// instead.
				if (m.baseFare == 0) {
					Toast.makeText(m, m.getResources().getString(R.string.ServiceSendFormEmpty), Toast.LENGTH_LONG).show();
				} else {
					// switch to KuponPromo activity
					Intent i = new Intent(m, KuponPromo.class);
					// Passes service type 3 and the base fare; the coupon result comes back
					// through toPicker.
					i.putExtra("tipe_layanan", 3);
					i.putExtra("biaya", m.baseFare);
					m.toPicker.launch(i);
				}
				return;

			case 5:
				// payment mode picker
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(m, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
					builder.setTitle(m.getResources().getString(R.string.DialogOpsiModePayment));
					// DialogOptionListener with action 3 receives the index of the chosen payment
					// mode.
					builder.setItems(m.getResources().getStringArray(R.array.ArrayOpsiModePayment), new DialogOptionListener(m, 3));
					Dialog dialog = builder.create();
					// Colour 0 is fully transparent, so only the dialog's own content is drawn.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.show();
				} catch (Exception err) {}
				return;

			default:
				m.startActivity(new Intent(m, SavedLocation.class));
		}
	}
}
