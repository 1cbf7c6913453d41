// Stands in for firebase platforminfo LibraryVersionComponent (shrunk name f_2) and its VersionExtractor.
package h7;

import android.content.Context;

public class f_2 {
    public interface a_2 {
        String c(Context context);
    }
}
