// Stands in for firebase-messaging WithinAppServiceConnection (its BindRequest).
package messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public class IntentServiceConnection {
    public static class IntentRequest {
        public Intent intent;
        public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
    }
}
