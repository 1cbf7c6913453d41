// Stands in for a firebase-messaging task body.
package push;

public interface TaskResultProvider {
    Object fetchResult() throws Exception;
}
