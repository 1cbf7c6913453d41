// Stands in for firebase-components' Provider of a lazily made value.
package lazy;

public interface LazyValueRef {
    Object get();
}
