// Stands in for datatransport's EventInternal.
package transport;

public class Event {
}
