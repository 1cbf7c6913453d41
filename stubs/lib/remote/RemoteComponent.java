// Stands in for a Firebase remote component interface.
package remote;

public interface RemoteComponent {
}
