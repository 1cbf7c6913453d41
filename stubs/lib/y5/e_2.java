// Stands in for firebase-components ComponentRegistrarProcessor (shrunk name e_2).
package y5;

import java.util.List;

import com.google.firebase.components.ComponentRegistrar;

public interface e_2 {
    List a(ComponentRegistrar registrar);
}
