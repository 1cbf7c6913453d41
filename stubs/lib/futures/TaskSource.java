// Stands in for play-services-tasks' TaskCompletionSource holder used by Tasks.call.
package futures;

public class TaskSource {
    public static class TaskSourceHolder {
        public Object result;
        public Exception exception;

        public void setResult(Object result) {
            this.result = result;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }
}
