/*
 * Contract for a closeable store that persists events per transport context, hands them back in
 * batches through loadBatch, accepts success or failure reports for those records, and keeps a
 * next call time per context.
 */
package app.eventstore;

import java.io.Closeable;

import transport.Event;
import transport.TransportContext;

public interface EventStore extends Closeable {
    int getPendingCount();

    Iterable<TransportContext> getTransportContexts();

    PersistedEvent persist(TransportContext transportContext, Event event);

    void recordSuccess(Iterable<EventRecord> items);

    void recordFailure(Iterable<EventRecord> items);

    void recordNextCallTime(long nextCallTime, TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    long getNextCallTime(TransportContext transportContext);

    Iterable<EventRecord> loadBatch(TransportContext transportContext);
}
