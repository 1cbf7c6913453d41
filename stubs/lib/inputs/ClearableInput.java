// Stands in for Material's ClearTextEndIconDelegate.
package inputs;

import android.widget.EditText;

public class ClearableInput {
    public EditText editText;

    public void setClearVisible(boolean visible) {
    }

    public void updateEndIcon() {
    }
}
