// Stands in for App Check's token refresh runnable.
package retry;

public class RetryRunnable implements Runnable {
    public final RetryTask task;

    public RetryRunnable(RetryTask task, int kind) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
