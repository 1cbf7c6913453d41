// Stands in for datatransport's Uploader (shrunk name k_2): its event store.
package k2;

import e2.s_2;

public class k_2 {
    public Store c;

    public interface Store {
        Object h(s_2 context);
    }
}
