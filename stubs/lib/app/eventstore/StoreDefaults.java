// Stands in for datatransport's EventStoreConfig.DEFAULT.
package app.eventstore;

public final class StoreDefaults {
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(10 * 1024 * 1024, 200, 10000, 7L * 24 * 60 * 60 * 1000, 80 * 1024);
}
