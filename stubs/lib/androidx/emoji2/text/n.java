// Stands in for androidx.emoji2.text.MetadataRepo (shrunk name n).
package androidx.emoji2.text;

import android.graphics.Typeface;

public class n {
    public final Typeface a;
    public final Object b;

    public n(Typeface typeface, Object metadataList) {
        this.a = typeface;
        this.b = metadataList;
    }
}
