/*
 * Walks an EnumEntryList from a start index to its end, one element per call to next. hasNext
 * rereads the size on each call. Calling next past the end throws NoSuchElementException instead
 * of indexing out of range.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {

    private final EnumEntryList list;

    private int index;

    public IndexedIterator(int start, EnumEntryList list) {
        this.index = start;
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }
}
