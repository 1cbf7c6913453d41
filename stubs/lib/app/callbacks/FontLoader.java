// Stands in for androidx.core.content.res.ResourcesCompat (its FontCallback).
package app.callbacks;

import android.graphics.Typeface;

public class FontLoader {
    public interface FontCallback {
        void onFontLoaded(Typeface typeface);
    }
}
