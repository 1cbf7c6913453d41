// Stands in for firebase-concurrent's CustomThreadFactory.
package threading;

import android.os.StrictMode;

public class ThreadPriorityTask {
    public int threadPriority;
    public StrictMode.ThreadPolicy threadPolicy;
}
