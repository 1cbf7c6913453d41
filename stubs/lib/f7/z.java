// Stands in for firebase-messaging's RequestDeduplicator (shrunk name z).
package f7;

import java.util.HashMap;
import java.util.Map;

public class z {
    public final Map<String, Object> b = new HashMap<>();
}
