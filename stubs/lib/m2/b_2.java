// Stands in for datatransport's SynchronizationGuard (shrunk name b_2) and its CriticalSection.
package m2;

public interface b_2 {
    interface a_2 {
        Object c();
    }
}
