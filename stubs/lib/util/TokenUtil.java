// Stands in for App Check's TokenType and an R8 string-builder outline.
package util;

public final class TokenUtil {
    public enum TokenType { DEFAULT_APP_CHECK_TOKEN, UNKNOWN_APP_CHECK_TOKEN }

    public static TokenType decode(String name) {
        return TokenType.valueOf(name);
    }

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
