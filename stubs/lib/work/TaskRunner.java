// Stands in for datatransport's WorkInitializer (its guard is the field named executor).
package work;

import scheduling.ContextInitializer;
import synchronization.Guard;

public class TaskRunner extends ContextInitializer {
    public Guard executor;
}
