// Stands in for firebase-messaging's SharedPreferencesQueue.
package prefs;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

public class StringListPrefs {
    public final ArrayDeque<String> items = new ArrayDeque<>();
    public SharedPreferences prefs;
    public String key;
    public String separator;
}
