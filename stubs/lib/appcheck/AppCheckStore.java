// Stands in for App Check's StorageHelper.
package appcheck;

import android.content.SharedPreferences;

import java.util.function.Supplier;

import logging.LogTag;

public class AppCheckStore {
    public static final LogTag logTag = new LogTag("StorageHelper");
    public Supplier<SharedPreferences> preferences;
}
