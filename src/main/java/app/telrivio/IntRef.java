/*
 * Mutable serializable box for an int, so one value can be shared and updated by reference.
 */
package app.telrivio;

import java.io.Serializable;

public final class IntRef implements Serializable {
    @SuppressWarnings("WeakerAccess")
    public int value;
    @Override public final String toString() { return String.valueOf(value); }
}
