package app.handlers;

import android.app.Activity;
import android.content.Intent;

import com.lordedor.indojek.Main;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler of every screen: restarts Main with the stack trace in the "Error"
 * extra, which Main sends to the error report, then ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(activity, Main.class);
        intent.putExtra("Error", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
