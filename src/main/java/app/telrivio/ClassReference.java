/*
 * Wraps a Class object as a declaration container whose equality and hash follow the wrapped
 * class, and whose text notes that reflection is unavailable.
 */
package app.telrivio;

public final class ClassReference implements DeclarationContainer {
    public final Class<?> referenceClass;

    public ClassReference(Class jClass) {
        // Rejects null up front, so hashCode and toString can use referenceClass without further
        // checks.
        Intrinsics.throwParameterNotNull(jClass, "jClass");
        this.referenceClass = jClass;
    }

    @Override public final Class<?> getJClass() { return referenceClass; }

    @Override public final boolean equals(Object other) {
        return other instanceof ClassReference
                && Intrinsics.areEqual(referenceClass, ((ClassReference) other).referenceClass);
    }

    @Override public final int hashCode() { return referenceClass.hashCode(); }

    @Override
    public final String toString() {
        return referenceClass.toString() + " (Kotlin reflection is not available)";
    }
}
