/*
 * Empty final class with no members, passed to TypeFilter as its target.
 */
package unnamed;

public final class FilterTarget {
}
