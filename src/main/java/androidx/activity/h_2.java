/*
 * A Dialog that owns a lifecycle registry and a back-press dispatcher, with back presses sent to
 * the dispatcher. The dispatcher's fallback is g_2 kind 0, which calls h_2.a and so reaches plain
 * Dialog back handling. The registry is created on first use and dropped in onStop, so a later
 * start begins with a new one.
 */
package androidx.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class h_2 extends Dialog implements LifecycleOwner, OnBackPressedDispatcherOwner {
    public LifecycleRegistry a;
    /**
     * Fallback for back presses that no registered callback takes, which ends in
     * superOnBackPressed.
     */
    public final OnBackPressedDispatcher b = new OnBackPressedDispatcher(new g_2(this, 0));

    @Override
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.b;
    }

    @Override
    public final void onBackPressed() {
        this.b.onBackPressed();
    }

    public h_2(Context context, int i) {
        super(context, i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From API 33, platform back events reach the dispatcher (activity 1.2.4 has no hand-over).
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackPressedDispatcher onBackPressedDispatcher = this.b;
            // Registered at priority 0, so platform back events call the dispatcher directly.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, onBackPressedDispatcher::onBackPressed);
        }
        LifecycleRegistry registry = this.a;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.a = registry;
        }
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public static void a(h_2 dialog) {
        // Gives g_2 a way to reach Dialog's own back handling, which onBackPressed here overrides.
        dialog.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final Lifecycle getLifecycle() {
        LifecycleRegistry registry = this.a;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.a = registry;
        }
        return registry;
    }

    @Override
    public final void onStart() {
        super.onStart();
        LifecycleRegistry registry = this.a;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.a = registry;
        }
        // Moves from the current state straight to RESUMED, passing through the states in between.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStop() {
        LifecycleRegistry registry = this.a;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.a = registry;
        }
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Cleared after ON_DESTROY so the next lifecycle call builds a new registry in its first
        // state.
        this.a = null;
        super.onStop();
    }
}
