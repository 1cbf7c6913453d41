// Stands in for androidx.collection.ArraySet (its iterator).
package collection;

import java.util.ArrayList;
import java.util.Iterator;

public class CompactSet<E> implements Iterable<E> {
    final ArrayList<E> items = new ArrayList<>();

    @Override
    public Iterator<E> iterator() {
        return new SetIterator();
    }

    public final class SetIterator implements Iterator<E> {
        int index;

        @Override
        public boolean hasNext() {
            return index < items.size();
        }

        @Override
        public E next() {
            // Past the end this throws IndexOutOfBoundsException, where ArraySet's iterator throws
            // NoSuchElementException.
            return items.get(index++);
        }
    }
}
