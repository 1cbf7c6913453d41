/*
 * Click handler for the invoice review. Action 0 reloads the invoice on a background thread.
 * Action 1 checks the rating and submits the review through InvoiceTask on a new thread. Any other
 * value hides the loading view.
 */
package app.handlers;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.R;

public final class InvoiceReviewClickListener implements View.OnClickListener {
	public final int action;
	public final Invoice owner;

	public InvoiceReviewClickListener(Invoice owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		Invoice m = this.owner;
		switch (this.action) {
			case 0:
				m.isFinished = false;
				m.loadingDialog.setVisibility(View.VISIBLE);
				new Thread(new InvoiceLoader(m, 0)).start();
				return;


			case  1:
				// submit review
				m.reviewScore = (int) m.ratingBar.getRating();
				// Apostrophes go first, then any character other than a letter, digit, space,
				// period or comma, e.g. "Great! Fast's" becomes "Great Fasts".
				m.errorText = m.reviewInput.getText().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");
				// The rating is cast to int, so 0.5 stars counts as zero and blocks the submission
				// with a toast.
				if (m.reviewScore == 0)
					Toast.makeText(m, m.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG).show();
				else {
					InputMethodManager imm;
					// If hiding the keyboard fails, e.g. because no view has focus, the error is
					// ignored and the submission still starts.
					try {
						imm = (InputMethodManager)m.getSystemService("input_method");
						imm.hideSoftInputFromWindow(m.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception err) {}
					m.loadingDialog.setVisibility(View.VISIBLE);
					new Thread(new InvoiceTask(m, 0)).start();
				}
				return;

			default:
				m.loadingDialog.setVisibility(View.GONE);
		}
	}
}
