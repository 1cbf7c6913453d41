/*
 * Restyles the search button on every edit, choosing its icon and padding from the length of the
 * owner's search field rather than from the text passed to the callback. Only onTextChanged does
 * any work, and an exception raised while restyling is caught and ignored.
 */
package handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceMart;

public final class SearchTextWatcher implements TextWatcher {
	public final ServiceMart owner;

	public SearchTextWatcher(ServiceMart owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			int padding;
			ServiceMart m = this.owner;
			// From three characters on, the icon turns blue and padding is 8dp, otherwise 12dp.
			if (m.searchField.getText().toString().length() >= 3) {
				m.searchButton.setImageResource(R.drawable.ic_et_search_blue);
				// Converts dp to whole pixels, rounding to the nearest one. At density 2.0, 8 ×
				// 2.0 + 0.5 = 16.5 is cut to 16 px. At density 1.5, 12 × 1.5 + 0.5 = 18.5 gives 18
				// px in the other branch.
				padding = (int) (8 * m.getResources().getDisplayMetrics().density + 0.5f);
			} else {
				m.searchButton.setImageResource(R.drawable.ic_et_search);
				padding = (int) (12 * m.getResources().getDisplayMetrics().density + 0.5f);
			}
			m.searchButton.setPadding(padding, padding, padding, padding);
		} catch (Exception e) {}
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
