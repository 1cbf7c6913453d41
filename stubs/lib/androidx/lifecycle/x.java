// Stands in for SavedStateHandle's saved-state provider (lifecycle-viewmodel-savedstate, shrunk name x).
package androidx.lifecycle;

import android.os.Bundle;

public final class x {
    public static Bundle a(x handle) {
        return new Bundle();
    }
}
