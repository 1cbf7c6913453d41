// Stands in for datatransport's WorkInitializer (event store and work scheduler).
package scheduling;

import transport.DeliveryContext;

public class ContextInitializer {
    public Store store;
    public Scheduler scheduler;

    public interface Store {
        Iterable<DeliveryContext> loadActiveContexts();
    }

    public interface Scheduler {
        void schedule(DeliveryContext context, int attemptNumber);
    }
}
