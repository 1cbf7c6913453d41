// Stands in for datatransport's SynchronizationGuard.
package synchronization;

public interface Guard {
    Object execute(CriticalSection section);

    interface CriticalSection {
        Object execute();
    }
}
