// Stands in for androidx.activity.result.contract.ActivityResultContract (its SynchronousResult).
package contract;

public abstract class ResultContract {
    public static final class ImmediateResult {
        public Object value;
    }
}
