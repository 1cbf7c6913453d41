// Stands in for androidx.core.graphics.TypefaceCompat.
package typeface;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontEntry;

public class TypefaceFactory {
    public static final TypefaceFactory impl = new TypefaceFactory();

    public Typeface createFromFonts(Context context, FontEntry[] fonts, int style) {
        return null;
    }
}
