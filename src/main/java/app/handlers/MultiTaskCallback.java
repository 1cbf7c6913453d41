/*
 * A single class implements several callback interfaces, and the mode passed at construction
 * decides what each callback does. apply converts a Cursor result for modes 2, 4 and 5, throws for
 * mode 3, and otherwise encodes the object to bytes. d supplies a component for modes 0 to 2 and
 * otherwise builds one from the container's set. c returns a string from a Context. then wraps a
 * value in a finished Task. a returns a registrar's components. onFailure ignores the failure.
 */
package app.handlers;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.database.DatabaseRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class MultiTaskCallback implements OnFailureListener, l2.o_2.a_2, h7.f_2.a_2, SuccessContinuation, y5.f_2, c6.c.a_2.a_3, b2.e_2, y5.e_2 {
    public final int mode;

    public MultiTaskCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object object) {
        switch (mode) {
            case 2: {
                Cursor cursor = (Cursor) object;
                // Reads column 0 of the first row as a long, or returns 0L when the cursor has no
                // rows.
                return cursor.moveToNext() ? cursor.getLong(0) : 0L;
            }
            case 3: {
                Throwable exception = (Throwable) object;
                // Throws instead of returning, with the received Throwable kept as the cause.
                throw new m2.a_2("Timed out while trying to acquire the lock.", exception);
            }
            case 4: {
                Cursor cursor = (Cursor) object;
                // True when the query returned at least one row; the cursor position is not moved.
                return cursor.getCount() > 0;
            }
            case 5: {
                // Concatenates the blobs of all rows into one byte array.
                Cursor cursor = (Cursor) object;
                List<byte[]> blobs = new ArrayList<>();
                // The first pass sums the lengths so the result array is allocated once. For blobs
                // of 3 and 5 bytes, an 8-byte array is filled with the second blob starting at
                // offset 3. An empty cursor yields an empty array.
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    totalLength += blob.length;
                }
                byte[] result = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < blobs.size(); index++) {
                    byte[] blob = blobs.get(index);
                    System.arraycopy(blob, 0, result, offset, blob.length);
                    offset += blob.length;
                }
                return result;
            }
            default: {
                g7.b_2 event = (g7.b_2) object;
                u6.g_2 encoder = f7.w_2.a;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    encoder.a(event, stream);
                } catch (IOException exception) {
                }
                // On IOException, returns whatever bytes were written before the failure.
                return stream.toByteArray();
            }
        }
    }

    @Override
    public Object d(y5.u_2 container) {
        switch (mode) {
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 1:
                return z5.k_2.INSTANCE;
            case 2:
                return DatabaseRegistrar.a(container);
            default: {
                // Collects every h7.d_2 entry from the container into a set.
                Set set = container.h(h7.d_2.class);
                h7.c registrar = h7.c.b;
                if (registrar == null) {
                    // The shared static instance is created lazily and rechecked under the class
                    // lock, so threads racing past the first null check still create only one.
                    synchronized (h7.c.class) {
                        registrar = h7.c.b;
                        if (registrar == null) {
                            registrar = new h7.c();
                            h7.c.b = registrar;
                        }
                    }
                }
                return new h7.b_2(set, registrar);
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public Task then(Object object) {
        // Returns an already completed Task holding the converted value, so continuations run
        // without waiting.
        return Tasks.forResult(r5.b_2.c((r5.a_2) object));
    }

    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public String c(Context context) {
        switch (this.mode) {
            case 6:
                return FirebaseCommonRegistrar.a(context);
            default: {
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // getInstallerPackageName returns null when no installer is recorded, and that
                // case yields an empty string.
                return installerPackageName != null ? FirebaseCommonRegistrar.b(installerPackageName) : "";
            }
        }
    }
}
