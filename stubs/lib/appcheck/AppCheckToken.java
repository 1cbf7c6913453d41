// Stands in for App Check's DefaultAppCheckToken.
package appcheck;

public class AppCheckToken {
    public final String token;

    public AppCheckToken(String token) {
        this.token = token;
    }

    public static AppCheckToken fromUnlimited(String serialized) {
        return new AppCheckToken(serialized);
    }

    /**
     * Stores rawToken undecoded; real one parses JWT claims.
     */
    public static AppCheckToken fromLimited(String rawToken) {
        return new AppCheckToken(rawToken);
    }
}
