// Stands in for App Check's DefaultAppCheckTokenResult factory (shrunk name b_2).
package r5;

public class b_2 {
    public final a_2 a;

    public b_2(a_2 token) {
        this.a = token;
    }

    public static b_2 c(a_2 token) {
        return new b_2(token);
    }
}
