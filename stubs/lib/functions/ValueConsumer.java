// Stands in for androidx.core.util.Consumer.
package functions;

public interface ValueConsumer {
    void accept(Object value);
}
