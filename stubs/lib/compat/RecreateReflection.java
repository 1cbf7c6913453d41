// Stands in for androidx.core.app.ActivityRecreator (members it resolves by reflection; unresolved here).
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateReflection {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Method dispatchMethod;
    public static Field listenerField;
    public static Field callbacksField;
    public static Field tokenField;
    public static Field activityField;

    /**
     * Every callback is empty here; in androidx, starting or destroying the tracked activity sets
     * flags, and destroying it clears the activity field.
     */
    public static final class RecreateLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        public Object currentlyRecreatingToken;
        public Activity activity;

        public RecreateLifecycleCallback(Activity activity) {
            this.activity = activity;
        }

        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
