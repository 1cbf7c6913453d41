// Stands in for firebase-components ComponentFactory (shrunk name f_2).
package y5;

public interface f_2 {
    Object d(u_2 container);
}
