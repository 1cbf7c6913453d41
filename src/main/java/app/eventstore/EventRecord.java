/*
 * Abstract record that exposes an id, a transport context and an event; PersistedEvent is the
 * concrete form.
 */
package app.eventstore;

import transport.Event;
import transport.TransportContext;

public abstract class EventRecord {
    public abstract long getId();

    public abstract TransportContext getTransportContext();

    public abstract Event getEvent();
}
