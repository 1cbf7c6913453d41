/*
 * Changes the merchant search button as the user types. Three or more characters in searchField
 * give the blue icon with 8 dp padding; fewer give the plain icon with 12 dp padding. Only
 * onTextChanged does any work, and the other two callbacks are empty.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.R;

public final class MerchantSearchWatcher implements TextWatcher {
    public final ChooseMerchant merchant;

    public MerchantSearchWatcher(ChooseMerchant cm){merchant=cm;}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try{
            final int sdp;
            final ChooseMerchant merchant1 = merchant;
            // Reads searchField directly instead of the s argument, so the check uses the field's
            // current text.
            if (merchant1.searchField.getText().toString().length() >= 3) {
                merchant1.searchButton.setImageResource(R.drawable.ic_et_search_blue);
                // Converts dp to pixels with rounding: at density 2.0, 8 * 2 + 0.5 = 16.5, which
                // truncates to 16 px.
                sdp = (int) (8 * merchant1.getResources().getDisplayMetrics().density + 0.5f); }
            else {
                merchant1.searchButton.setImageResource(R.drawable.ic_et_search);
                sdp = (int) (12 * merchant1.getResources().getDisplayMetrics().density + 0.5f);
            }
            merchant1.searchButton.setPadding(sdp, sdp, sdp, sdp);
        }catch (Exception e){}
    }

    @Override
    public final void afterTextChanged(Editable s) {}
}
