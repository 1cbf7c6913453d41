/*
 * Walks a given array from its first element to its last through the standard Iterator contract,
 * and refuses removal.
 */
package app.telrivio;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T> {
    public final T[] array;
    public int index;

    public ArrayIterator(T[] array) { this.array = array; }

    @Override public boolean hasNext() { return index < array.length; }

    @Override public T next() {
        try { return array[index++]; }
        catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the increment from the failed read so index stays at array.length, then
            // reports the end as NoSuchElementException.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
