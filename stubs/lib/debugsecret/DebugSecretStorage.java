// Stands in for App Check's debug-secret storage.
package debugsecret;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugSecretStorage {
    public final SharedPreferences preferences;

    public DebugSecretStorage(Context context, String storageKey) {
        preferences = context.getSharedPreferences("com.google.firebase.appcheck.debug.store." + storageKey, Context.MODE_PRIVATE);
    }
}
