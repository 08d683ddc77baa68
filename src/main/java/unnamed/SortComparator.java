package unnamed;

import java.io.File;
import java.util.Comparator;

// Kind 1 orders files oldest first, by last-modified time and then by name.
public final class SortComparator implements Comparator {

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        File first = (File) a;
        File second = (File) b;
        int order = Long.compare(first.lastModified(), second.lastModified());
        return order != 0 ? order : first.getName().compareTo(second.getName());
    }
}
