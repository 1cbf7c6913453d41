// Stands in for com.google.firebase.inject.Deferred (its DeferredHandler).
package inject;

public interface DeferredComponent {
    interface Handler {
        void handle(ComponentProvider provider);
    }
}
