// Stands in for firebase-messaging's intent dispatch.
package push;

import android.content.Intent;

public class IntentDispatcher {
    public static void dispatch(Intent intent) {
    }
}
