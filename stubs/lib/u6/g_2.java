// Stands in for a firebase-encoders encoder (shrunk name g_2).
package u6;

import java.io.IOException;
import java.io.OutputStream;

public interface g_2 {
    void a(Object value, OutputStream stream) throws IOException;
}
