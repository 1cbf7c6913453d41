// Stands in for androidx.activity.result.ActivityResultRegistry's state (shrunk name e_2).
package androidx.activity.result;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Concrete and method-less, unlike abstract ActivityResultRegistry.
 */
public class e_2 {
    public final Map<Integer, String> b = new HashMap<>();
    public final ArrayList<String> e = new ArrayList<>();
    public final Map<String, a_2> f = new HashMap<>();
    public final Map<String, Object> g = new HashMap<>();
    public final Bundle h = new Bundle();

    public static final class a_2 {
        public ActivityResultCallback a;
    }
}
