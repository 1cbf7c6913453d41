// Stands in for App Check's DefaultFirebaseAppCheck (its StorageHelper).
package tokenstore;

public class AppCheckTokenHolder {
    public AppCheckStore tokenStore;
}
