/*
 * Declares one accessor that returns a raw, untyped collection of items.
 */
package unnamed;

import java.util.Collection;

public interface CollectionSource {

    Collection getItems();
}
