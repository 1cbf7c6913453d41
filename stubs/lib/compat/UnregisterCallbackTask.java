// Stands in for ActivityRecreator's unregister runnable.
package compat;

import android.app.Application;

public final class UnregisterCallbackTask implements Runnable {
    public final Application application;
    public final Application.ActivityLifecycleCallbacks callbacks;

    public UnregisterCallbackTask(Application application, Application.ActivityLifecycleCallbacks callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
