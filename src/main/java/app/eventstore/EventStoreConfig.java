/*
 * Immutable value holder for five event store limits: maximum storage bytes, load batch size,
 * critical section entry timeout in milliseconds, clean-up age and maximum blob bytes per row. The
 * constructor copies them into public final fields and the getters override StoreConfig. equals,
 * hashCode and toString are all built from the same five values, so two configs with equal values
 * act as one key in hash-based collections.
 */
package app.eventstore;

public final class EventStoreConfig extends StoreConfig {

    public final long maxStorageSizeInBytes;
    public final int loadBatchSize;
    public final int criticalSectionEnterTimeoutMs;
    public final long eventCleanUpAge;
    public final int maxBlobByteSizePerRow;

    public EventStoreConfig(
            long maxStorageSizeInBytes,
            int loadBatchSize,
            int criticalSectionEnterTimeoutMs,
            long eventCleanUpAge,
            int maxBlobByteSizePerRow) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
        this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
        this.eventCleanUpAge = eventCleanUpAge;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }

    @Override
    public final long getMaxStorageSizeInBytes() {
        return maxStorageSizeInBytes;
    }

    @Override
    public final int getLoadBatchSize() {
        return loadBatchSize;
    }

    @Override
    public final int getCriticalSectionEnterTimeoutMs() {
        return criticalSectionEnterTimeoutMs;
    }

    @Override
    public final long getEventCleanUpAge() {
        return eventCleanUpAge;
    }

    @Override
    public final int getMaxBlobByteSizePerRow() {
        return maxBlobByteSizePerRow;
    }

    @Override
    public final String toString() {
        return "EventStoreConfig{maxStorageSizeInBytes=" + maxStorageSizeInBytes + ", loadBatchSize=" + loadBatchSize + ", criticalSectionEnterTimeoutMs=" + criticalSectionEnterTimeoutMs + ", eventCleanUpAge=" + eventCleanUpAge + ", maxBlobByteSizePerRow=" + maxBlobByteSizePerRow + "}";
    }

    /**
     * Compares through the StoreConfig getters rather than the fields, so any StoreConfig whose
     * five values match counts as equal, whatever its class.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StoreConfig) {
            StoreConfig storeConfig = (StoreConfig) o;
            return (maxStorageSizeInBytes == storeConfig.getMaxStorageSizeInBytes() && loadBatchSize == storeConfig.getLoadBatchSize() && criticalSectionEnterTimeoutMs == storeConfig.getCriticalSectionEnterTimeoutMs() && eventCleanUpAge == storeConfig.getEventCleanUpAge() && maxBlobByteSizePerRow == storeConfig.getMaxBlobByteSizePerRow());
        }
        return false;
    }

    /**
     * Each long is folded to an int by xoring its high and low 32 bits, and each value is mixed in
     * with multiply-and-xor by 1000003. For example, a maxStorageSizeInBytes of 1L << 32 folds to
     * 1.
     */
    @Override
    public final int hashCode() {
        long j = maxStorageSizeInBytes;
        long j2 = eventCleanUpAge;
        return ((((((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ loadBatchSize) * 1000003) ^ criticalSectionEnterTimeoutMs) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ maxBlobByteSizePerRow;
    }
}
