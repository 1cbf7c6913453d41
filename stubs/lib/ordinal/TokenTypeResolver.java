// Stands in for the App Check token-type switch map.
package ordinal;

public final class TokenTypeResolver {
    public static int resolve(Enum<?> type) {
        return type.ordinal();
    }
}
