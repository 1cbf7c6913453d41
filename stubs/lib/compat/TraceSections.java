// Stands in for androidx.core.os.TraceCompat.
package compat;

import android.os.Trace;

public final class TraceSections {
    public static int tag;

    public static final class Impl {
        public static void begin(String sectionName) {
            Trace.beginSection(sectionName);
        }

        public static void end() {
            Trace.endSection();
        }
    }
}
