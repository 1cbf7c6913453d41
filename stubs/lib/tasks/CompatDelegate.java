// Stands in for androidx.appcompat.app.AppCompatDelegate's locale bookkeeping (API 33 locale sync).
package tasks;

import android.app.LocaleManager;
import android.content.Context;
import android.os.LocaleList;

import java.lang.ref.WeakReference;

import collection.CompactSet;
import compat.Locales;

public abstract class CompatDelegate {
    public static final LocaleStore.TaskQueue taskQueue = new LocaleStore.TaskQueue();
    public static final CompactSet<WeakReference<CompatDelegate>> activeDelegates = new CompactSet<>();
    public static Locales requestedLocales;
    public static boolean localesSynced;

    public abstract Context getContext();

    public static final class LocaleManagerAccess {
        public static LocaleList getApplicationLocales(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        public static void setApplicationLocales(Object localeManager, LocaleList locales) {
            ((LocaleManager) localeManager).setApplicationLocales(locales);
        }
    }

    public static final class LocaleLists {
        public static LocaleList forLanguageTags(String tags) {
            return LocaleList.forLanguageTags(tags);
        }
    }
}
