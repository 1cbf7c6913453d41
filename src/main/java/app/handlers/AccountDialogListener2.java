/*
 * Handles clicks from several dialogs shown by Account, with the int kind fixed at construction
 * choosing the behaviour. Kind 0 resets stored settings and returns to SignIn, kind 1 deletes the
 * app's private files, kind 2 dispatches to one of four call actions by list index, and kind 3
 * writes a two-state setting to the local database. Any other kind tries to open a device
 * manufacturer's autostart settings screen. Every branch acts through the owning Account, and
 * kinds 0 and 3 use its database helper.
 */
package app.handlers;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SignIn;

import java.io.File;

public final class AccountDialogListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and never changes, so each dialog needs its own listener
     * instance.
     */
    public final int kind;

    public final Account owner;

    public AccountDialogListener2(Account owner, int kind2) {
        this.kind = kind2;
        this.owner = owner;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.kind) {
            case 0: {
                // Sign out
                Account account = this.owner;
                // The helper is opened, reset and closed before navigating, so SignIn starts after
                // the settings are already cleared.
                account.database.openDatabase();
                account.database.resetSettings();
                account.database.close();
                account.startActivity(new Intent(account, SignIn.class));
                // Finishing removes Account from the back stack, so pressing Back from SignIn does
                // not return to it.
                account.finish();
                return;
            }
            case 1: {
                // Clear cached files
                Account account = this.owner;
                boolean cleared = true;
                try {
                    // Only entries directly under the files directory are deleted, and File.delete
                    // fails on a non-empty subdirectory, which marks the clear as failed. If
                    // list() returns null, the loop throws and the catch also marks it failed.
                    File file = account.getApplicationContext().getFilesDir();
                    if (file.isDirectory()) {
                        for (String str : file.list()) {
                            if (!new File(file, str).delete()) {
                                cleared = false;
                            }
                        }
                    }
                } catch (Exception exception) {
                    cleared = false;
                }
                try {
                    // The success toast shows only when listing succeeded and every delete
                    // succeeded.
                    if (cleared) {
                        Toast.makeText(account, account.getResources().getString(R.string.AccountClearCacheSuccess), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {}
                return;
            }
            case 2: {
                Account account = this.owner;
                paramDialogInterface.dismiss();
                // paramInt is the chosen list index: 0 is customer service, 1 ambulance, 2 police
                // and 3 fire department. Any other index only dismisses the dialog.
                if (paramInt != 0) {
                    if (paramInt != 1) {
                        if (paramInt != 2) {
                            if (paramInt == 3) {
                                account.callFireDepartment();
                            }
                        } else {
                            account.callPolice();
                        }
                    } else {
                        account.callAmbulance();
                    }
                } else {
                    account.callCustomerService();
                }
                return;
            }
            case 3: {
                Account account = this.owner;
                paramDialogInterface.dismiss();
                SQLiteOpenHelper helper;
                String s;
                // Index 0 stores "1" and index 1 stores "0" in column c of the tb_a row with id 2.
                // Any other index returns before the database is opened.
                if (paramInt != 0) {
                    if (paramInt != 1) {
                        return;
                    }
                    account.database.openDatabase();
                    helper = account.database;
                    s = "0";
                } else {
                    account.database.openDatabase();
                    helper = account.database;
                    s = "1";
                }
                // A failed update is swallowed, but close still runs afterwards, so the helper
                // opened above is released either way.
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues data = new ContentValues();
                    data.put("c", s);
                    db.update("tb_a", data, "id='2'", null);
                } catch (Exception exception) {}
                account.database.close();
                return;
            }
            default: {
                // Open the vendor's autostart settings
                Account account = this.owner;
                try {
                    // The intent gets an explicit component only for the five manufacturer names
                    // below, which are compared case-insensitively. For any other device it
                    // reaches the resolve check with no component set.
                    Intent intent = new Intent();
                    String manufacturer = Build.MANUFACTURER;
                    ComponentName name;
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        name = new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity");
                        intent.setComponent(name);
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        name = new ComponentName("com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                        intent.setComponent(name);
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        name = new ComponentName("com.vivo.permissionmanager",
                                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
                        intent.setComponent(name);
                    } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                        name = new ComponentName("com.letv.android.letvsafe",
                                "com.letv.android.letvsafe.AutobootManageActivity");
                        intent.setComponent(name);
                    } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                        name = new ComponentName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity");
                        intent.setComponent(name);
                    }
                    // The activity is started only when the package manager resolves it, so a
                    // device without that settings screen gets no crash and no message.
                    if (account.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        account.startActivity(intent);
                    }
                } catch (Exception exception) {
                    // Any exception, such as a refused launch, shows the long AppOptimized toast
                    // instead.
                    Toast.makeText(account, account.getResources().getString(R.string.AccountAppOptimized), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
