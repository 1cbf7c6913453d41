// Stands in for androidx.core.os.BuildCompat.isAtLeastT.
package compat;

import android.os.Build;

public final class BuildVersions {
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
