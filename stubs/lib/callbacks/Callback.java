// Stands in for a library callback interface of the merged listener (no member is called).
package callbacks;

public interface Callback {
}
