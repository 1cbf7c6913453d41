// Stands in for App Check's ExchangePlayIntegrityTokenRequest.
package integritytokens;

public class IntegrityToken {
    public final String token;

    public IntegrityToken(String token, int kind) {
        this.token = token;
    }
}
