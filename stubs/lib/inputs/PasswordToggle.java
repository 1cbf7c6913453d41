// Stands in for Material's PasswordToggleEndIconDelegate.
package inputs;

import android.widget.EditText;

public class PasswordToggle {
    public EditText textField;

    public void updateEndIcon() {
    }
}
