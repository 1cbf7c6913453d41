// Stands in for firebase platforminfo DefaultUserAgentPublisher (shrunk name b_2).
package h7;

import java.util.Set;

public class b_2 {
    public final Set a;
    public final c b;

    public b_2(Set libraryVersions, c registrar) {
        this.a = libraryVersions;
        this.b = registrar;
    }
}
