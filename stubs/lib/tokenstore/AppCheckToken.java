// Stands in for App Check's DefaultAppCheckToken.
package tokenstore;

import tokens.AppCheckTokenResult;

public class AppCheckToken extends AppCheckTokenResult {
    public String token;
    public long receivedAt;
    public long expiresIn;

    @Override
    public String getToken() {
        return token;
    }
}
