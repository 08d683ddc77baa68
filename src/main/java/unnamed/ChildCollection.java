/*
 * A countable, indexed collection source that can be derived anew with a predicate, sorter and
 * options, copied, or extended in bulk.
 */
package unnamed;

import java.util.Collection;

public interface ChildCollection extends Indexed, CollectionSource {
    int getCount();

    ChildCollection withParams(Predicate predicate, Sorter sorter,Options options);
    void addAll(Collection arg);

    ChildCollection copy();

    @Override
    Collection getItems();
}
