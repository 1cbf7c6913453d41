// Stands in for firebase-components' Provider of a lazily made value.
package providers;

public interface LazyValueRef {
    Object get();
}
