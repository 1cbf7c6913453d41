// Stands in for com.google.firebase.concurrent.UiExecutor (shrunk name k_2).
package z5;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum k_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
