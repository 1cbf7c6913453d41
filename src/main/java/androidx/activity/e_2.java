/*
 * Delivers an already-known result for a request code. The code is mapped to its key, and the
 * value is passed to the registered callback if one is live; otherwise it is stored as pending. An
 * unknown code does nothing.
 */
package androidx.activity;

import contract.ResultContract;

public final class e_2 implements Runnable {
    public final ComponentActivity$b c;
    public final int a;
    public final ResultContract.ImmediateResult b;

    public e_2(ComponentActivity$b registry, int requestCode, ResultContract.ImmediateResult result) {
        this.c = registry;
        this.a = requestCode;
        this.b = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        androidx.activity.result.e_2 registry = this.c;
        int requestCode = this.a;
        Object value = this.b.value;
        String key = (String) registry.b.get(requestCode);
        if (key != null) {
            androidx.activity.result.e_2.a_2 entry = (androidx.activity.result.e_2.a_2) registry.f.get(key);
            // With no entry or no callback, the value is kept in g, replacing any earlier value
            // for the key, and the key is removed from h.
            if (entry == null || entry.a == null) {
                registry.h.remove(key);
                registry.g.put(key, value);
                return;
            }
            // The callback fires only if the key was still in e. Removing it means a second result
            // for the same key is not delivered through this path.
            if (registry.e.remove(key)) {
                entry.a.onActivityResult(value);
            }
        }
    }
}
