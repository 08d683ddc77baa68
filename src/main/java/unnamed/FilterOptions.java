/*
 * Empty final class with no members, passed to TypeFilter as its options.
 */
package unnamed;

public final class FilterOptions {
}
