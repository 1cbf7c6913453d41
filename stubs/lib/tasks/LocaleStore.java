// Stands in for androidx.appcompat.app.AppLocalesStorageHelper (and its serial executor).
package tasks;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocaleStore {
    public static String readLocales(Context context) {
        StringBuilder text = new StringBuilder();
        try (FileInputStream in = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            char[] buffer = new char[512];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        Matcher matcher = Pattern.compile("application_locales=\"([^\"]*)\"").matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static final class TaskQueue {
    }
}
