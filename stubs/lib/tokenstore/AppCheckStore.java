// Stands in for App Check's StorageHelper.
package tokenstore;

import android.content.SharedPreferences;

import java.util.function.Supplier;

public class AppCheckStore {
    public Supplier<SharedPreferences> preferences;
}
