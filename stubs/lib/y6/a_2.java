// Stands in for com.google.firebase.inject.Deferred (shrunk name a_2) and its DeferredHandler.
package y6;

public interface a_2 {
    interface a_3 {
        void b(b_2 provider);
    }
}
