// Stand-in for Firebase Realtime Database's DatabaseRegistrar: its component factory (R8 name kept, no published one).
package com.google.firebase.database;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

public class DatabaseRegistrar implements ComponentRegistrar {
    @Override
    public List<?> getComponents() {
        return Collections.emptyList();
    }

    public static Object a(ComponentContainer container) {
        return FirebaseDatabase.getInstance();
    }
}
