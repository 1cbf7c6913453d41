// Stands in for firebase-messaging WakeLockHolder.completeWakefulIntent.
package intents;

import android.content.Intent;

public final class IntentCompletion {
    public static void complete(Intent intent) {
    }
}
