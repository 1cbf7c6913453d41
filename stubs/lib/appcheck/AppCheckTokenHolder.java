// Stands in for App Check's DefaultFirebaseAppCheck (stored token state).
package appcheck;

public class AppCheckTokenHolder {
    public AppCheckStore store;
    public AppCheckToken token;
}
