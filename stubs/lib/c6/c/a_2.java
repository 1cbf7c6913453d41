// Stands in for an unidentified Firebase function interface (shrunk name c6.c.a_2.a_3).
package c6.c;

public class a_2 {
    public interface a_3 {
    }
}
