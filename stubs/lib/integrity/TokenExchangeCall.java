// Stands in for App Check's Play Integrity token exchange call.
package integrity;

import java.util.concurrent.Callable;

import integritytokens.IntegrityToken;

public class TokenExchangeCall implements Callable<Object> {
    public final IntegrityTokenSource source;
    public final IntegrityToken token;

    public TokenExchangeCall(IntegrityTokenSource source, IntegrityToken token, int kind) {
        this.source = source;
        this.token = token;
    }

    @Override
    public Object call() {
        return null;
    }
}
