/*
 * Text watcher on the food search field that restyles the search button as the user types. At
 * three or more characters the button shows the blue icon with 8dp padding; below that it shows
 * the plain icon with 12dp padding.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceFood;

public final class ServiceFoodSearchWatcher implements TextWatcher {
	public final ServiceFood owner;

	public ServiceFoodSearchWatcher(ServiceFood owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			int padding_8dp;
			ServiceFood m = this.owner;
			// The length is read from the field itself, not from the CharSequence passed in.
			if (m.searchField.getText().toString().length() >= 3) {
				m.searchButton.setImageResource(R.drawable.ic_et_search_blue);
				// Converts dp to pixels with rounding, e.g. density 2.0 gives 8 * 2 + 0.5 = 16.5,
				// which is cast to 16.
				padding_8dp = (int) (8 * m.getResources().getDisplayMetrics().density + 0.5f);
				m = this.owner;
			} else {
				m.searchButton.setImageResource(R.drawable.ic_et_search);
				padding_8dp = (int) (12 * m.getResources().getDisplayMetrics().density + 0.5f);
				m = this.owner;
			}
			m.searchButton.setPadding(padding_8dp, padding_8dp, padding_8dp, padding_8dp);
		} catch (Exception e) {}
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
