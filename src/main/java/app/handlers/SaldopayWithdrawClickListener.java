/*
 * Click handler for the withdraw screen. Action 0 opens the transaction history screen and
 * finishes this one. Action 1 toggles whether the password field is shown or masked. Any other
 * value hides the loading view.
 */
package app.handlers;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;

public final class SaldopayWithdrawClickListener implements View.OnClickListener {
	public final int action;
	public final SaldopayWithdraw owner;

	public SaldopayWithdrawClickListener(SaldopayWithdraw owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		SaldopayWithdraw m = this.owner;
		switch (this.action) {
			case 0:
				// return to mutasi activity
				m.startActivity(new Intent(m, SaldopayMutasi.class));
				m.finish();
				return;

			case 1:
				try {
					// pendingCount works as a show/hide flag. While it is 0 the password is
					// masked, so a click shows plain text and stores 1; otherwise the click masks
					// the field and stores 0.
					if (m.pendingCount == 0) {
						m.pendingCount = 1;
						m.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
						m.showPasswordButton.setImageResource(R.drawable.ic_visibility_on);
					} else {
						m.pendingCount = 0;
						m.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						m.showPasswordButton.setImageResource(R.drawable.ic_visibility_off);
					}
					// Puts the cursor back at the end of the text after the input type changes.
					m.passwordInput.setSelection(m.passwordInput.getText().length());
				} catch (Exception err) {}
				return;

			default:
				m.loadingDialog.setVisibility(View.GONE);
		}
	}
}
