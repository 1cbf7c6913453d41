/*
 * Mutable serializable box for one value of type T. toString prints "null" when the box is empty.
 */
package app.telrivio;

import java.io.Serializable;

public final class ObjectRef<T> implements Serializable {
    @SuppressWarnings("WeakerAccess")
    public T value;
    @Override public final String toString() { return String.valueOf(value); }
}
