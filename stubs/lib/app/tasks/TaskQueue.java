// Stands in for androidx.appcompat's SerialExecutor (its per-task runner).
package app.tasks;

public class TaskQueue {
    public static class CallbackRunner {
        public void runPending() {
        }
    }
}
