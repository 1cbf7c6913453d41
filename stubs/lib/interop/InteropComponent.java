// Stands in for a Firebase interop component interface.
package interop;

public interface InteropComponent {
}
