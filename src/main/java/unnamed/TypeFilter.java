package unnamed;

/**
 * Decides whether a filter target passes under the given filter options.
 */
public interface TypeFilter {

    boolean accept(FilterTarget target, FilterOptions options);
}
