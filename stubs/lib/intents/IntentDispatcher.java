// Stands in for firebase-messaging WithinAppServiceConnection (its BindRequest).
package intents;

import com.google.android.gms.tasks.TaskCompletionSource;

public class IntentDispatcher {
    public static class PendingRequest {
        public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
    }
}
