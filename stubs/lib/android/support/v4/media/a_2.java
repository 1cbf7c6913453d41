// Stands in for R8 string-concatenation outlines (shrunk name a_2).
package android.support.v4.media;

public final class a_2 {
    public static String l(String first, String second) {
        return first + second;
    }

    public static String m(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder o(String first) {
        return new StringBuilder(first);
    }
}
