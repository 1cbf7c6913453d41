// Stands in for ActivityRecreator's token hand-over runnable.
package compat;

public final class CallbackRunnable implements Runnable {
    public final RecreateReflection.RecreateLifecycleCallback callbacks;
    public final Object token;

    public CallbackRunnable(RecreateReflection.RecreateLifecycleCallback callbacks, Object token) {
        this.callbacks = callbacks;
        this.token = token;
    }

    @Override
    public void run() {
        callbacks.currentlyRecreatingToken = token;
    }
}
