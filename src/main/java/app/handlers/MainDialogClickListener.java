/*
 * Handles buttons of dialogs on the main screen, selected by action: 0 is the language list, 1
 * closes the app, and any other value opens the system location settings. The language branch
 * saves the choice in the database helper's second slot, applies the matching language, and
 * proceeds to the location-services check when permission is held.
 */
package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.indojek.Main;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final Main main;
    public final int action;

    public MainDialogClickListener(Main main, int action) {
        this.action = action;
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                final Main main = this.main;

                // The dialog is dismissed before the index is examined, so an index other than 0
                // or 1 just closes it.
                dialog.dismiss();
                switch (which) {
                    case 0: {
                        main.dbHelper.openDatabase();
                        // Value "1" pairs with "in" and "2" with "en"; MainCancelListener writes
                        // the same "1" and "in" when the dialog is cancelled.
                        main.dbHelper.setSlotB("1");
                        main.dbHelper.close();
                        main.setLanguage("in");
                        if (main.checkLocationPermission()) {
                            main.checkLocationServices();
                        }
                        return;
                    }
                    case 1: {
                        main.dbHelper.openDatabase();
                        main.dbHelper.setSlotB("2");
                        main.dbHelper.close();
                        main.setLanguage("en");
                        if (main.checkLocationPermission()) {
                            main.checkLocationServices();
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 1: {
                Activity activity = (Activity) this.main;

                dialog.cancel();
                activity.finish();
                return;
            }
            default: {
                final Main main = this.main;

                // The activity finishes right after launching settings, so this instance is gone
                // when the user comes back.
                main.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                main.finish();
                return;
            }
        }
    }
}
