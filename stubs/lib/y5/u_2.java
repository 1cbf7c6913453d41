// Stands in for firebase-components ComponentContainer (shrunk name u_2).
package y5;

import java.util.Set;

import com.google.firebase.components.ComponentContainer;

public interface u_2 extends ComponentContainer {
    Set h(Class type);
}
