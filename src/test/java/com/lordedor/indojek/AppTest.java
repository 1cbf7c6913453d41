package com.lordedor.indojek;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.handlers.DatabaseHelper;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Base of the job tests: the backend replacement on this machine, a signed-in user, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** One replacement for all tests: the app reads its address once. */
    protected static final Backend backend = Backend.start(0);

    static {
        System.setProperty("indojek.server", backend.address());
        System.setProperty("indojek.errorserver", backend.address());
    }

    /** Stores a new session of a seeded user (101 or 102) and English, as a sign-in would. */
    protected static void signIn(String idUser) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.copyDatabaseIfMissing();
        db.updateSettings(idUser, backend.newSession(idUser), backend.user(idUser, "name"));
        db.setSlotB("2");
        db.updateExtras("-8650000", "115216000");
        db.close();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper and lets background work answer until the condition holds (20 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Waits for the screen to start another one and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the screen to start the given one (skipping screens started before) and returns its intent. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    protected static View view(Activity screen, String idName) {
        return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** Delivers a push to HelperFCM, as Firebase Messaging does. */
    protected static void push(Map<String, String> data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        data.forEach(message::putExtra);
        Robolectric.buildService(HelperFCM.class, message).create().startCommand(0, 1);
    }
}
