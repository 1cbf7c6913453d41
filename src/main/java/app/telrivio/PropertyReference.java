/*
 * Gives property references equality, hashing and text. Against another PropertyReference,
 * equality compares owner, name, signature and receiver. Against any other ReflectedProperty it
 * defers to the reflected form, which is computed once and cached in the inherited field.
 */
package app.telrivio;

import debug.DebugStrings;
import reflect.ReflectedCallable;
import reflect.ReflectedProperty;

public abstract class PropertyReference extends CallableReference implements ReflectedProperty {

    public PropertyReference(Object receiver) {
        // Every reference built this way gets the same owner class, name and signature with
        // isTopLevel true, so only the receiver tells two of them apart.
        super(receiver,   DebugStrings.class,	"classSimpleName",	"getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;",	   true);

    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (other instanceof PropertyReference) {
                CallableReference otherReference = (PropertyReference)other;
                // getOwner() and name are dereferenced directly, so this comparison expects
                // references built with an owner class and a name.
                if (this.getOwner().equals(otherReference.getOwner()) && this.name.equals(otherReference.name) && this.signature.equals(otherReference.signature) && Intrinsics.areEqual(this.receiver, otherReference.receiver)) {
                    return true;
                }

                return false;
            }

            if (other instanceof ReflectedProperty) {
                ReflectedCallable reflected = this.reflected;
                if (reflected == null) {
                    reflected = this.computeReflected();
                    this.reflected = reflected;
                }

                return other.equals(reflected);
            }
        }

        return false;
    }

    public final int hashCode() {
        // The receiver is left out of the hash; references equal by equals still share owner, name
        // and signature, so their hashes match.
        int hash = this.getOwner().hashCode() * 31;
        hash = (this.name.hashCode() + hash) * 31;
        return this.signature.hashCode() + hash;
    }

    public final String toString() {
        ReflectedCallable reflected = this.reflected;
        if (reflected == null) {
            reflected = this.computeReflected();
            this.reflected = reflected;
        }

        // When computeReflected returns this, as FunctionReference does, the text is built from
        // the name instead of calling toString on itself again.
        if (reflected != this) {
            return reflected.toString();
        } else {
            return strings.TokenTypeResolver.appendToString(android.support.v4.media.a_2.o("property "), this.name, " (Kotlin reflection is not available)");
        }
    }

    public PropertyReference() {}
}
