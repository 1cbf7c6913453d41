// Stands in for datatransport's EventStoreConfig (abstract getters).
package app.eventstore;

/**
 * Abstract getters for the event store's size, batch, lock-timeout, cleanup-age and row-blob
 * limits.
 */
public abstract class StoreConfig {
    public abstract long getMaxStorageSizeInBytes();

    public abstract int getLoadBatchSize();

    public abstract int getCriticalSectionEnterTimeoutMs();

    public abstract long getEventCleanUpAge();

    public abstract int getMaxBlobByteSizePerRow();
}
