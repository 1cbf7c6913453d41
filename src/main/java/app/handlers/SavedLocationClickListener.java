/*
 * Handles clicks on SavedLocation by mode. Mode 0 closes the screen. Any other mode cleans the
 * address, detail and name text, writes the entry through dbHelper when the required fields are
 * set, then clears the inputs and reloads the list.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;

import com.lordedor.indojek.SavedLocation;

public final class SavedLocationClickListener implements View.OnClickListener {
    public final int mode;
    public final SavedLocation location;

    public SavedLocationClickListener(SavedLocation location, int mode) {
        this.mode = mode;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                Activity activity = location;
                activity.finish();
                break;
            }

            default: {
                // Strip quotes and special characters before saving
                SavedLocation loc = location;
                // The quote is removed first, then every character except letters, digits, spaces
                // and commas; for example "St. O'Neil #5" becomes "St ONeil 5".
                loc.savedAddress = loc.savedAddress.replaceAll("'", "");
                loc.savedAddress = loc.savedAddress.replaceAll("[^A-Za-z0-9 ,]","");

                String detail = loc.detailInput.getText().toString().replaceAll("'", "");
                detail = detail.replaceAll("[^A-Za-z0-9 ,]","");

                // The detail is appended in parentheses only when some text survives the
                // filtering.
                if (!detail.equals(""))
                    loc.savedAddress = loc.savedAddress + " (" + detail + ")";

                loc.savedName = loc.nameInput.getText().toString().replaceAll("'", "");
                loc.savedName = loc.savedName.replaceAll("[^A-Za-z0-9 ,]","");

                // The entry is written only if the address is non-empty and savedDetail and
                // savedNote are both non-empty and not "0"; otherwise nothing is saved and the
                // inputs keep their text.
                if (!loc.savedAddress.equals("") && !loc.savedDetail.equals("") && !loc.savedNote.equals("") && !loc.savedDetail.equals("0") && !loc.savedNote.equals("0")) {
                    loc.dbHelper.openDatabase();
                    loc.dbHelper.replaceEntry(loc.savedName, loc.savedAddress, loc.savedDetail, loc.savedNote);
                    loc.dbHelper.close();

                    loc.nameInput.setText("");
                    loc.locationInput.setText("");
                    loc.detailInput.setText("");
                    loc.loadLocations();
                }
                break;
            }
        }
    }
}
