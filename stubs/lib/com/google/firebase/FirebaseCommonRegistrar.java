// Stand-in for Firebase's FirebaseCommonRegistrar: its version-string helpers (R8 names kept, no published ones).
package com.google.firebase;

import android.content.Context;

import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

public class FirebaseCommonRegistrar implements ComponentRegistrar {
    @Override
    public List<?> getComponents() {
        return Collections.emptyList();
    }

    public static String a(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }

    public static String b(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
