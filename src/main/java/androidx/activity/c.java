/*
 * Supplies saved state on demand. Kind 0 has the activity's result registry write its state into a
 * new Bundle; any other kind delegates to x.a on the target.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.lifecycle.x;

import savedstate.StateRegistry;

public final class c implements StateRegistry.StateProvider {
    public final int a;
    public final Object b;

    public c(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override // savedstate.StateRegistry.StateProvider
    public final Bundle saveState() {
        switch (this.a) {
            case 0:
                Bundle registryState = new Bundle();
                ((ComponentActivity) this.b).getActivityResultRegistry().onSaveInstanceState(registryState);
                return registryState;
            default:
                return x.a((x) this.b);
        }
    }
}
