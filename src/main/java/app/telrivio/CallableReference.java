/*
 * Holds what identifies a callable (receiver, owning class, name and signature) as serializable
 * data, and builds an owner container for it on request. Subclasses supply computeReflected, and
 * the transient reflected field is where they cache its result. Because that field is transient,
 * it is null again after deserialization.
 */
package app.telrivio;

import java.io.Serializable;

import reflect.ReflectedCallable;

public abstract class CallableReference implements ReflectedCallable, Serializable {
    public transient ReflectedCallable reflected;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference() {
        // The no-argument form uses the NoReceiver singleton as the receiver and leaves owner
        // class, name and signature null, so getOwner then returns null.
        this(CallableReference.NoReceiver.INSTANCE, (Class)null, (String)null, (String)null, false);
    }

    public abstract FunctionReference computeReflected();

    public CallableReference(Object receiver, Class ownerClass, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public static final class NoReceiver implements Serializable {
        public static final CallableReference.NoReceiver INSTANCE = new CallableReference.NoReceiver();

        /**
         * Deserialized copies are replaced by INSTANCE, so identity comparisons against it keep
         * working.
         */
        private final Object readResolve() {
            return CallableReference.NoReceiver.INSTANCE;
        }
    }

    public final DeclarationContainer getOwner() {
        Class ownerClass = this.ownerClass;
        DeclarationContainer owner;
        // A new container is built on each call. With isTopLevel true the class is wrapped in a
        // ClassReference, otherwise in a PackageReference.
        if (ownerClass != null) {
            if (this.isTopLevel) {
                owner = new ClassReference(ownerClass);
            } else {
                owner = new PackageReference(ownerClass);
            }
        } else {
            owner = null;
        }

        return owner;
    }
}
