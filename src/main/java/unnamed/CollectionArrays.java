package unnamed;

import java.util.Collection;

public final class CollectionArrays {

    public static Object[] toArray(Collection collection) {
        return collection.toArray();
    }
}
