// Stands in for a Firebase deferred-component holder (interop component reference).
package components;

import java.util.concurrent.atomic.AtomicReference;

import interop.InteropComponent;

public class ResultHolderE {
    public final AtomicReference<InteropComponent> reference = new AtomicReference<>();
}
