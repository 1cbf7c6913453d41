// Stands in for a gms result-callback holder.
package results;

public class ResultCallbackHolder {
    public interface ResultCallback {
        void onResult(Object result);
    }
}
