// The phone's part: starts the backend replacement and the app's launcher activity Main under Robolectric,
// then reads one command a line from standard input and prints the screen after each (and the notifications posted).
// A web view's page is fetched from the replacement (which stands for the app's web hosts) and printed as text under it,
// and a map prints what the app drew on it: its markers, its number of lines and the camera's centre.
// A screen started with FLAG_ACTIVITY_REORDER_TO_FRONT or FLAG_ACTIVITY_CLEAR_TOP finds one of its class on the stack as on a phone.
//   show                           print the screen again
//   tap ID [N]                     click the view with id name ID (of the dialog first); N: row N of that list
//   type ID TEXT                   type TEXT into the field ID
//   rate ID N                      set the RatingBar ID to N stars
//   item N                         pick item N (from 0) of the shown dialog
//   button positive|negative|neutral   press a button of the shown dialog
//   back                           press back (on the account chooser: leave it without an account)
//   permission grant|deny          answer the permission prompt
//   gps LAT LNG                    give a location fix (location providers on)
//   google EMAIL                   choose this Google account on the account chooser
//   push K=V ...                   deliver a push to HelperFCM (a word without = goes on the value before)
//   driver ID_TRANSACTION accept|arrive|finish|cancel|chat TEXT   the driver's step, delivered as its push
//                                  (accept opens the order's chat, chat TEXT sends TEXT in it as the driver,
//                                  first marking the chat as joined while it still holds "create")
//   notification                   tap the latest notification (opens its screen)
//   png FILE                       save the screen as a PNG
//   wait [MS]                      run the app's background work and replies until done or MS pass (10000)
// Blank lines and lines starting with # are skipped. It ends at the end of input.
package launcher;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lordedor.indojek.HelperFCM;
import com.lordedor.indojek.Main;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.WeakHashMap;

import app.handlers.ChatMessage;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.WorkerFilter.class, Phone.LastLoadWebView.class})
public class Phone {
    /** A phone filters a list on a worker thread (Robolectric's ShadowFilter filters on the calling thread). */
    @Implements(Filter.class)
    public static class WorkerFilter {
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /** Records which kind of load a web view was given last: a phone shows the last one. */
    @Implements(WebView.class)
    public static class LastLoadWebView extends ShadowWebView {
        int last; // 0 an address, 1 data, 2 data with a base URL

        @Override @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            last = 0;
            super.loadUrl(url, headers);
        }

        @Override @Implementation
        protected void loadData(String data, String mimeType, String encoding) {
            last = 1;
            super.loadData(data, mimeType, encoding);
        }

        @Override @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            last = 2;
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** A screen on the stack: its controller, the start that made it, and the screen that started it. */
    static final class Screen {
        ActivityController<? extends Activity> c;
        IntentForResult start;
        Screen parent;
        boolean resumed = true;
    }

    final Deque<Screen> stack = new ArrayDeque<>();
    final Set<PermissionsRequest> answered = new HashSet<>();
    final Set<Notification> notified = new HashSet<>();
    /** What each web view was last given (its address, data, data with base URL), and the text of its page. */
    final Map<WebView, Object[]> loads = new WeakHashMap<>();
    final Map<WebView, List<String>> pages = new WeakHashMap<>();
    final Map<View, GoogleMap> maps = new HashMap<>();
    Notification notification;
    IntentForResult google;
    Activity googleParent;
    Toast toast;
    Set<Thread> base;
    Backend backend;

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Phone.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        backend = Backend.start(0);
        System.setProperty("indojek.server", backend.address());
        System.setProperty("indojek.errorserver", backend.address());
        base = new HashSet<>(Thread.getAllStackTraces().keySet());
        try {
            open(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), null);
            follow();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    command(line.split("\\s+", line.startsWith("type ") ? 3 : line.startsWith("driver ") ? 4 : 0));
                    follow();
                } catch (Throwable t) {
                    System.out.println(t);
                    for (StackTraceElement f : t.getStackTrace()) {
                        if (f.getClassName().equals(Phone.class.getName())) break;
                        System.out.println("\tat " + f);
                    }
                }
                show();
            }
        } finally {
            backend.stop();
        }
    }

    void command(String[] a) throws Exception {
        Dialog d = dialog();
        switch (a[0]) {
            case "show":
                break;
            case "tap": {
                View v = find(a[1]);
                if (a.length < 3) v.performClick();
                else if (v instanceof AbsSpinner) ((AbsSpinner) v).setSelection(Integer.parseInt(a[2]));
                else if (v instanceof AdapterView) {
                    AdapterView<?> l = (AdapterView<?>) v;
                    int n = Integer.parseInt(a[2]);
                    l.performItemClick(l.getChildAt(n - l.getFirstVisiblePosition()), n, l.getItemIdAtPosition(n));
                } else ((RecyclerView) v).findViewHolderForAdapterPosition(Integer.parseInt(a[2])).itemView.performClick();
                break;
            }
            case "type":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "rate": {
                RatingBar r = (RatingBar) find(a[1]);
                if (r.isEnabled() && !r.isIndicator()) r.setRating(Float.parseFloat(a[2]));
                break;
            }
            case "notification":
                notification.contentIntent.send();
                break;
            case "item": {
                AdapterView<?> l = first(d.getWindow().getDecorView(), AdapterView.class);
                int n = Integer.parseInt(a[1]);
                l.performItemClick(l.getChildAt(n - l.getFirstVisiblePosition()), n, l.getItemIdAtPosition(n));
                break;
            }
            case "button":
                d.getWindow().getDecorView().findViewById(a[1].equals("positive") ? android.R.id.button1
                        : a[1].equals("negative") ? android.R.id.button2 : android.R.id.button3).performClick();
                break;
            case "back":
                if (google != null) {
                    shadowOf(googleParent).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
                    google = null;
                } else if (d != null) d.onBackPressed();
                else stack.peek().c.get().onBackPressed();
                break;
            case "permission": {
                boolean grant = a[1].equals("grant");
                for (Screen s : stack) {
                    PermissionsRequest p = shadowOf(s.c.get()).getLastRequestedPermission();
                    if (p == null || !answered.add(p)) continue;
                    if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
                    else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(p.requestedPermissions);
                    int[] results = new int[p.requestedPermissions.length];
                    Arrays.fill(results, grant ? 0 : -1);
                    s.c.get().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
                    break;
                }
                break;
            }
            case "gps": {
                LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isLocationEnabled()) shadowOf(lm).setLocationEnabled(true);
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (!lm.isProviderEnabled(provider)) shadowOf(lm).setProviderEnabled(provider, true);
                    Location l = new Location(provider);
                    l.setLatitude(Double.parseDouble(a[1]));
                    l.setLongitude(Double.parseDouble(a[2]));
                    l.setAccuracy(5);
                    l.setTime(System.currentTimeMillis());
                    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(lm).simulateLocation(l);
                }
                break;
            }
            case "google":
                shadowOf(googleParent).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, a[1]));
                google = null;
                break;
            case "push": {
                Map<String, String> m = new LinkedHashMap<>();
                String key = null;
                for (int i = 1; i < a.length; i++) {
                    int e = a[i].indexOf('=');
                    if (e < 0) m.put(key, m.get(key) + " " + a[i]);
                    else m.put(key = a[i].substring(0, e), a[i].substring(e + 1));
                }
                push(m);
                break;
            }
            case "driver": {
                Map<String, String> data = backend.driverStep(a[1], a[2]);
                String reff = backend.order(a[1], "reff_id");
                DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child(reff);
                if (!reff.isEmpty() && a[2].equals("accept")) chat.setValue("create");
                if (!reff.isEmpty() && a[2].equals("chat")) {
                    if ("create".equals(value(chat))) chat.setValue(backend.order(a[1], "id_driver") + ":" + backend.order(a[1], "id_user"));
                    chat.child("chat").push().setValue(new ChatMessage(a[3], "Driver"));
                }
                push(data);
                break;
            }
            case "png":
                png(a[1]);
                break;
            case "wait": {
                long end = System.currentTimeMillis() + (a.length > 1 ? Long.parseLong(a[1]) : 10000);
                do {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    follow();
                } while (System.currentTimeMillis() < end && busy());
                break;
            }
            default:
                System.out.println("unknown command: " + a[0]);
        }
    }

    /** The value stored at a node of the Realtime Database, as the driver's app reads it. */
    static Object value(DatabaseReference node) {
        Object[] value = new Object[1];
        ValueEventListener read = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override public void onCancelled(DatabaseError error) {
            }
        };
        node.addValueEventListener(read);
        shadowOf(Looper.getMainLooper()).idle();
        node.removeEventListener(read);
        return value[0];
    }

    void push(Map<String, String> data) {
        Intent i = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        data.forEach(i::putExtra);
        Robolectric.buildService(HelperFCM.class, i).create().startCommand(0, 1);
    }

    /** Work is pending while the main looper has tasks, or a thread started since launch runs code outside the JDK (not a looper waiting). */
    boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle() || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0) return true;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (base.contains(e.getKey())) continue;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                if (c.equals("android.os.MessageQueue")) break;
                if (!c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("sun.") && !c.startsWith("org.robolectric.")) return true;
            }
        }
        return false;
    }

    /** Does what the phone does after the app acts: shows the screens it starts, and takes finished ones off the stack. */
    void follow() throws Exception {
        for (boolean again = true; again; ) {
            again = false;
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            Activity top = stack.isEmpty() ? null : stack.peek().c.get();
            if (s != null) {
                again = true;
                if ("com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(s.intent.getAction())) {
                    google = s;
                    googleParent = top;
                } else if (s.intent.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(s.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    Screen old = (s.intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) == 0 ? null
                            : stack.stream().filter(x -> x.c.get().getClass() == cls && !x.c.get().isFinishing()).findFirst().orElse(null);
                    if (old != null && (s.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                        // the screens above it close, then it closes too (standard launch mode) and starts again
                        for (Screen x : stack) {
                            x.c.get().finish();
                            if (x == old) break;
                        }
                        while (close()) { }
                        old = null;
                    }
                    if (old == null) open(cls, s.intent, s);
                    else front(old, s.intent);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(s.intent.getAction())) {
                    System.out.println("(the app started outside itself: " + s.intent + ")");
                }
                continue;
            }
            again |= close();
            if (!stack.isEmpty() && !stack.peek().resumed) {
                stack.peek().c.restart().resume();
                stack.peek().resumed = true;
                again = true;
            }
            for (Screen x : stack) shadowOf(x.c.get()).setIsTaskRoot(x == stack.peekLast()); // only the bottom screen is its task's root
            again |= web();
        }
    }

    /** Takes a finished screen off the stack, handing its result to the screen that started it. True when one was. */
    boolean close() {
        for (Iterator<Screen> i = stack.iterator(); i.hasNext(); ) {
            Screen sc = i.next();
            if (!sc.c.get().isFinishing()) continue;
            i.remove();
            if (sc.resumed) sc.c.pause().stop();
            sc.c.destroy();
            if (sc.start != null && sc.start.requestCode >= 0 && stack.contains(sc.parent))
                shadowOf(sc.parent.c.get()).receiveResult(sc.start.intent, shadowOf(sc.c.get()).getResultCode(), shadowOf(sc.c.get()).getResultIntent());
            return true;
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT: the screen moves to the top and is handed the intent (onNewIntent). If it then
     * recreates itself, the new instance reads the intent it last set, as on a phone.
     */
    void front(Screen sc, Intent intent) throws ReflectiveOperationException {
        boolean top = stack.peek() == sc;
        if (top) sc.c.pause();
        else {
            if (stack.peek().resumed) stack.peek().c.pause().stop();
            stack.peek().resumed = false;
            stack.remove(sc);
            stack.push(sc);
        }
        sc.c.newIntent(intent);
        Field kept = ComponentController.class.getDeclaredField("intent");
        kept.setAccessible(true);
        kept.set(sc.c, sc.c.get().getIntent());
        if (top) sc.c.resume();
    }

    /**
     * The web views of the screen on top and its dialog, by the last load each was given since the last look: an address
     * is fetched from the replacement (its path and query) and its page-load callbacks run on the app's WebViewClient;
     * content given with loadData or loadDataWithBaseURL is read as it is. True when callbacks were started.
     */
    boolean web() throws Exception {
        if (stack.isEmpty()) return false;
        List<WebView> views = new ArrayList<>();
        all(stack.peek().c.get().getWindow().getDecorView(), WebView.class, views);
        Dialog d = dialog();
        if (d != null) all(d.getWindow().getDecorView(), WebView.class, views);
        boolean loaded = false;
        for (WebView w : views) {
            LastLoadWebView sw = (LastLoadWebView) Shadow.extract(w);
            Object[] now = {sw.getLastLoadedUrl(), sw.getLastLoadData(), sw.getLastLoadDataWithBaseURL()};
            Object[] before = loads.getOrDefault(w, new Object[3]);
            if (now[0] == before[0] && now[1] == before[1] && now[2] == before[2]) continue;
            loads.put(w, now);
            if (sw.last == 2) pages.put(w, text(((ShadowWebView.LoadDataWithBaseURL) now[2]).data));
            else if (sw.last == 1) pages.put(w, text(((ShadowWebView.LoadData) now[1]).data));
            else if (((String) now[0]).startsWith("http")) {
                URI uri = URI.create((String) now[0]);
                HttpURLConnection c = (HttpURLConnection) new URL(backend.address() + uri.getRawPath()
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection();
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    pages.put(w, text(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
                sw.performSuccessfulPageLoadClientCallbacks();
                w.loadUrl((String) now[0]); // the same load again, now finishing as a page does
                loaded = true;
            }
        }
        return loaded;
    }

    /** A page's text: tags dropped, one line per block. */
    static List<String> text(String html) {
        List<String> lines = new ArrayList<>();
        if (html == null) return lines;
        String t = html.replaceAll("(?is)<(script|style|title)\\b[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</?(p|div|h[1-6]|tr|li|ul|ol|table|body)\\b[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]>", " ")
                .replaceAll("<[^>]*>", "");
        for (String line : t.split("\n")) {
            line = line.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    void open(Class<? extends Activity> cls, Intent intent, IntentForResult start) {
        Screen sc = new Screen();
        sc.start = start;
        if (!stack.isEmpty()) {
            Screen below = stack.peek();
            sc.parent = below;
            if (below.resumed) below.c.pause().stop();
            below.resumed = false;
        }
        stack.push(sc);
        sc.c = Robolectric.buildActivity(cls, intent);
        shadowOf(sc.c.get()).setIsTaskRoot(stack.size() == 1);
        sc.c.setup();
    }

    /** The latest dialog shown and not dismissed on the screen on top (a finished screen's leaked dialog is gone with it). */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && !stack.isEmpty() && c == stack.peek().c.get()) return shown.get(i);
        }
        return null;
    }

    View find(String name) {
        Activity a = stack.peek().c.get();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(name, "id", "android");
        Dialog d = dialog();
        View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        if (v == null) v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    static <T> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    static <T> void all(View v, Class<T> cls, List<T> found) {
        if (cls.isInstance(v)) found.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), cls, found);
    }

    void show() {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (notified.add(n)) {
                notification = n;
                System.out.println("-- notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        ShadowPendingIntent.reset(); // Robolectric's FLAG_UPDATE_CURRENT keeps the old extras; a phone replaces them
        if (stack.isEmpty()) {
            System.out.println("== no screen: the app is closed");
            toast();
            return;
        }
        Activity a = stack.peek().c.get();
        System.out.println("== " + a.getClass().getSimpleName());
        maps.clear();
        if (a instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                if (f instanceof SupportMapFragment && f.getView() != null) maps.put(f.getView(), map((SupportMapFragment) f));
        print(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  -- dialog:");
            print(d.getWindow().getDecorView(), "    ");
        }
        for (Screen s : stack) {
            PermissionsRequest p = shadowOf(s.c.get()).getLastRequestedPermission();
            if (p != null && !answered.contains(p)) System.out.println("  -- permission prompt: " + String.join(", ", p.requestedPermissions));
        }
        if (google != null) System.out.println("  -- Google account chooser (google EMAIL)");
        toast();
    }

    void toast() {
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The map the stand-in fragment hands to the app. */
    static GoogleMap map(SupportMapFragment f) {
        try {
            Field map = SupportMapFragment.class.getDeclaredField("map");
            map.setAccessible(true);
            return (GoogleMap) map.get(f);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String at(LatLng p) {
        return String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude);
    }

    /** One line per visible text, field, rating and clickable view with an id name; a list prints its rows. */
    void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v), label = id.isEmpty() ? "" : v.isClickable() ? "[" + id + "] " : id + ": ";
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        if (v instanceof AdapterView || v instanceof RecyclerView) {
            ViewGroup g = (ViewGroup) v;
            int count = v instanceof AdapterView ? ((AdapterView<?>) v).getCount() : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
            System.out.println(indent + "list " + id + " (" + count + " rows):");
            for (int i = 0; i < g.getChildCount(); i++) {
                View row = g.getChildAt(i);
                int n = v instanceof AdapterView ? ((AdapterView<?>) v).getFirstVisiblePosition() + i : ((RecyclerView) v).getChildAdapterPosition(row);
                StringJoiner texts = new StringJoiner(" | ");
                texts(row, texts);
                System.out.println(indent + "  row " + n + ": " + texts);
            }
            return;
        }
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            System.out.println(indent + "field " + id + " = \"" + text + "\"" + (hint != null ? " (" + hint + ")" : ""));
        } else if (v instanceof CompoundButton) {
            System.out.println(indent + label + text + (((CompoundButton) v).isChecked() ? " [x]" : " [ ]"));
        } else if (v instanceof RatingBar) {
            System.out.println(indent + label + ((RatingBar) v).getRating() + " stars");
        } else if (text.length() > 0 || v.isClickable() && !id.isEmpty()) {
            System.out.println((indent + label + text).stripTrailing());
        }
        if (v instanceof WebView) {
            System.out.println(indent + "web page" + (id.isEmpty() ? "" : " " + id) + ":");
            for (String line : pages.getOrDefault(v, List.of())) System.out.println(indent + "  " + line);
            return;
        }
        GoogleMap map = maps.get(v);
        if (map != null) {
            System.out.println(indent + "map: camera at " + at(map.getCameraPosition().target) + ", " + map.polylines.size() + " line(s), " + map.markers.size() + " marker(s)");
            for (Marker m : map.markers) System.out.println(indent + "  marker " + at(m.getPosition()) + (m.getTitle() == null || m.getTitle().isEmpty() ? "" : " " + m.getTitle()));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }

    static void texts(View v, StringJoiner b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.add(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    static String name(View v) {
        try {
            return v.getId() <= 0xffffff ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws the screen, and a shown dialog over it, as the phone's display shows them. */
    void png(String file) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(no screen to save: the app is closed)");
            return;
        }
        View v = stack.peek().c.get().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (OutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
