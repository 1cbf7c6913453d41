// Stands in for datatransport's SynchronizationException (shrunk name a_2).
package m2;

public class a_2 extends RuntimeException {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
