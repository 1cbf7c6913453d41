// Stands in for App Check's DefaultTokenRefresher.
package retry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class RetryTask {
    public long delaySeconds = -1;
    public ScheduledFuture<?> future;
    public ScheduledExecutorService scheduler;

    public void cancelPending() {
        if (future != null && !future.isDone()) {
            future.cancel(false);
        }
    }
}
