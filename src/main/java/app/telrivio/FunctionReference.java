/*
 * A property reference that also acts as a zero-argument function and serves as its own reflected
 * form. invoke yields the simple class name of the receiver, read through a
 * NamingSupport.SimpleNameProperty cast.
 */
package app.telrivio;

import functions.ZeroArgFunction;
import naming.NamingSupport;

public class FunctionReference extends PropertyReference implements ZeroArgFunction {

    @Override
    public final Object invoke() {
        return ((NamingSupport.SimpleNameProperty) this).receiver.getClass().getSimpleName();
    }

    public FunctionReference(Object receiver) {
        super(receiver);
    }

    @Override
    public final FunctionReference computeReflected() {
        return this;
    }


}
