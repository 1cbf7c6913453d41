// Stands in for com.google.firebase.appcheck.AppCheckToken.
package tokens;

public abstract class AppCheckTokenResult {
    public abstract String getToken();
}
