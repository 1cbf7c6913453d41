// Stands in for a Firebase deferred-component holder (remote component reference).
package components;

import java.util.concurrent.atomic.AtomicReference;

import remote.RemoteComponent;

public class ResultHolderG {
    public final AtomicReference<RemoteComponent> reference = new AtomicReference<>();
}
