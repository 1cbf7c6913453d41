// Stands in for firebase-messaging's EnhancedIntentService (shrunk name i_2).
package f7;

import android.content.Intent;

public class i_2 {
    public void a(Intent intent) {
    }
}
