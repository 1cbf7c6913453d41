// Stands in for com.google.firebase.FirebaseApp as App Check's debug provider reads it.
package appcontext;

import android.content.Context;

public class AppCheckContext {
    public Context context;
    public String storageKey;

    public void ensureValid() {
        if (context == null) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }

    public String getStorageKey() {
        return storageKey;
    }
}
