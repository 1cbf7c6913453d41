/*
 * Wraps one Java class as a DeclarationContainer. Two references are equal when
 * Intrinsics.areEqual finds their classes equal, and the hash code is the class's own hash.
 */
package app.telrivio;

public final class PackageReference implements DeclarationContainer {
    public final Class<?> jClass;

    public PackageReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override public final Class<?> getJClass() { return jClass; }

    @Override public final boolean equals(Object other) {
        return other instanceof PackageReference && Intrinsics.areEqual(jClass, ((PackageReference) other).jClass);
    }

    @Override public final int hashCode() { return jClass.hashCode(); }
}
