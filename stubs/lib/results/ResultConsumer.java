// Stands in for com.google.firebase.events.EventHandler.
package results;

public interface ResultConsumer {
    void onResult(ResultItem item);
}
