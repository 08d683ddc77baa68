/*
 * Wraps an array of enum constants as a fixed-size, read-only list that indexes straight into the
 * array, so a bad index throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.util.AbstractList;

public final class EnumEntryList extends AbstractList {

    private final Enum[] entries;

    public EnumEntryList(Enum[] entries) {
        this.entries = entries;
    }

    @Override
    public Object get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
