// Stands in for kotlinx.coroutines' DebugStringsKt classSimpleName property reference.
package naming;

import app.telrivio.FunctionReference;

public final class NamingSupport {
    public static class SimpleNameProperty extends FunctionReference {
        public SimpleNameProperty(Object receiver) {
            super(receiver);
        }
    }
}
