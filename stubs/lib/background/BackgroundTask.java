// Stands in for the Firebase Installations worker (doRegistrationOrRefresh).
package background;

public class BackgroundTask {
    public static final Object lock = new Object();

    public void execute(boolean forceRefresh) {
    }
}
