/*
 * Text watcher for the ChooseLocation search field that starts a search once the text reaches
 * three characters.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.indojek.ChooseLocation;

public final class SearchTextWatcher implements TextWatcher {

    public final ChooseLocation mainActivity;

    public SearchTextWatcher(ChooseLocation activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Every change at three or more characters calls performSearch, but only while
            // searchState is 0; any other state starts nothing.
            if (s.length() >= 3) {
                if (mainActivity.searchState == 0) {
                    ChooseLocation.performSearch(mainActivity);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void afterTextChanged(Editable s) {}
}
