// Stands in for Material's DropdownMenuEndIconDelegate.
package inputs;

import android.widget.AutoCompleteTextView;

public class PopupView {
    public AutoCompleteTextView popup;
    public boolean showing;

    public void setShowing(boolean showing) {
    }

    /**
     * Does nothing here; Material's delegate opens or closes the dropdown on an end-icon click.
     */
    public void handleClick() {
    }
}
