// Stands in for datatransport's SQLiteEventStore (shrunk name o_2) and its Function.
package l2;

public class o_2 {
    public interface a_2 {
        Object apply(Object value);
    }
}
