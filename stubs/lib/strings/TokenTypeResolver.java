// Stands in for an R8 string-builder outline.
package strings;

public final class TokenTypeResolver {
    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
