package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.Main;

/**
 * Kind 1 asks for the location permission again; kinds 0 (no location provider) and 2 (location
 * services left off) close the app.
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final Main main;
    public final int kind;

    public MainDialogListener(Main main, int kind) {
        this.kind = kind;
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1:
                main.checkLocationPermission();
                return;
            default:
                dialog.cancel();
                main.finish();
        }
    }
}
