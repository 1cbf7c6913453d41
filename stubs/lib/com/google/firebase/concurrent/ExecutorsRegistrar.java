// Stand-in for Firebase's ExecutorsRegistrar: its lazily made executor (R8 name kept, no published one).
package com.google.firebase.concurrent;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Lazy;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorsRegistrar implements ComponentRegistrar {
    public static final Lazy<ScheduledExecutorService> c = new Lazy<>(Executors::newSingleThreadScheduledExecutor);

    @Override
    public List<?> getComponents() {
        return Collections.emptyList();
    }
}
