package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.SavedLocation;

/**
 * Positive button of the delete confirmation: removes the saved place at position, then reloads the
 * list.
 */
public final class DeleteLocationConfirmListener implements DialogInterface.OnClickListener {
    public final SavedLocation owner;
    public final int position;

    public DeleteLocationConfirmListener(SavedLocation owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SavedLocation m = this.owner;
        m.dbHelper.openDatabase();
        m.dbHelper.deleteEntry(m.locations[position].name);
        m.dbHelper.close();
        m.loadLocations();
    }
}
