// Stands in for com.google.firebase.inject.Deferred (its DeferredHandler).
package providers;

public interface ProviderSource {
    interface ProviderListener {
        void onProvided(LazyValueRef provider);
    }
}
