// Stands in for firebase-components' LazySet.
package components;

import java.util.Set;

public class ObserverRegistry {
    public volatile Set<Object> values;
    public Set<Object> providers;
}
