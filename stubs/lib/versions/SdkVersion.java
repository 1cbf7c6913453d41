// Stands in for androidx.core.os.BuildCompat.isAtLeastT.
package versions;

import android.os.Build;

public final class SdkVersion {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
