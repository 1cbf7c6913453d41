/*
 * When the main screen's language dialog is cancelled, stores "1" in the second slot and switches
 * to "in", exactly like picking item 0 in MainDialogClickListener. It then checks location
 * services only if location permission is already granted.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.Main;

public final class MainCancelListener implements DialogInterface.OnCancelListener {
    public final Main main;

    public MainCancelListener(Main main) {
        this.main = main;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        final Main main = this.main;

        main.dbHelper.openDatabase();
        main.dbHelper.setSlotB("1");
        main.dbHelper.close();
        main.setLanguage("in");
        if (main.checkLocationPermission()) {
            main.checkLocationServices();
        }
    }
}
