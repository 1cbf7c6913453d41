// Stands in for androidx.core.os.LocaleListCompat.
package compat;

import android.os.LocaleList;

public final class Locales {
    public static final Locales empty = new Locales(new PlatformLocales(LocaleList.getEmptyLocaleList()));
    public final PlatformLocales list;

    public Locales(PlatformLocales list) {
        this.list = list;
    }
}
