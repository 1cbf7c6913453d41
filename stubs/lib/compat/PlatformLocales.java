// Stands in for androidx.core.os.LocaleListPlatformWrapper.
package compat;

import android.os.LocaleList;

public final class PlatformLocales {
    public final LocaleList localeList;

    public PlatformLocales(LocaleList localeList) {
        this.localeList = localeList;
    }

    public boolean isEmpty() {
        return localeList.isEmpty();
    }
}
