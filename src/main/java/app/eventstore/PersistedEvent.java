/*
 * Concrete EventRecord that pairs a numeric id with a transport context and an event, in the form
 * EventStore.persist returns. The constructor rejects a null context or event, so toString, equals
 * and hashCode can use both without null checks.
 */
package app.eventstore;

public final class PersistedEvent extends EventRecord {

    public final long id;
    public final transport.Event event;
    public final transport.TransportContext transportContext;

    public PersistedEvent(long id, transport.TransportContext transportContext, transport.Event event) {
        this.id = id;
        // The id is assigned before the checks, but a thrown NullPointerException still aborts
        // construction, so no instance holds a null context or event.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        this.transportContext = transportContext;
        if (event == null) {
            throw new NullPointerException("Null event");
        }
        this.event = event;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final transport.TransportContext getTransportContext() {
        return transportContext;
    }

    @Override
    public final transport.Event getEvent() {
        return event;
    }

    @Override
    public final String toString() {
        return "PersistedEvent{id=" + id + ", transportContext=" + transportContext + ", event=" + event + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any EventRecord with the same id, context and event is equal, compared through its
        // getters.
        if (o instanceof EventRecord) {
            EventRecord eventRecord = (EventRecord) o;
            return (id == eventRecord.getId() && transportContext.equals(eventRecord.getTransportContext()) && event.equals(eventRecord.getEvent()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The id is folded to an int by xoring its high and low halves, then context and event
        // hashes are mixed in with the factor 1000003.
        long j = id;
        return (((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ transportContext.hashCode()) * 1000003) ^ event.hashCode()) * 1;
    }
}
