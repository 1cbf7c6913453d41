// Stands in for a library error listener.
package reporting.listeners;

public interface ErrorListener {
    void onError(String message);
}
