// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree for the process, with listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: null, a String/Long/Double/Boolean, or a TreeMap of children. Never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final Object listener;
        Object last;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /**
     * Works with no FirebaseApp set up, unlike Firebase, whose getInstance throws
     * IllegalStateException when the default app is not initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Nothing is kept on disk: the tree lives as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Registration registration : registrations) {
            notify(registration);
        }
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        if (listener instanceof ValueEventListener) {
            registration.last = new Object();
        }
        notify(registration);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener && registrations.get(i).path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Posts to the main thread the events that the change since the registration's last view makes. */
    private void notify(Registration registration) {
        Object now = get(registration.path);
        Object last = registration.last;
        if (Objects.equals(now, last)) {
            return;
        }
        registration.last = now;
        String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
        if (registration.listener instanceof ValueEventListener) {
            ValueEventListener listener = (ValueEventListener) registration.listener;
            post(registration, () -> listener.onDataChange(new DataSnapshot(key, now)));
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> before = children(last), after = children(now);
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                post(registration, () -> listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue())));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            String previousKey = previous;
            DataSnapshot child = new DataSnapshot(entry.getKey(), entry.getValue());
            if (!before.containsKey(entry.getKey())) {
                post(registration, () -> listener.onChildAdded(child, previousKey));
            } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                post(registration, () -> listener.onChildChanged(child, previousKey));
            }
            previous = entry.getKey();
        }
    }

    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private void post(Registration registration, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) {
                    return;
                }
            }
            event.run();
        });
    }
}
