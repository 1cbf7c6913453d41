// Stands in for androidx.savedstate.SavedStateRegistry (its SavedStateProvider).
package savedstate;

import android.os.Bundle;

public final class StateRegistry {
    public interface StateProvider {
        Bundle saveState();
    }
}
