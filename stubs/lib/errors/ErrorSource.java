// Stands in for a library error-listener holder.
package errors;

public class ErrorSource {
    public interface ErrorListener {
        void onError(String message);
    }
}
