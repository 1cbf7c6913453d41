// Stands in for datatransport's Transformer (shrunk name e_2).
package b2;

public interface e_2 {
    Object apply(Object value);
}
