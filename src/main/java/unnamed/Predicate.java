package unnamed;

/**
 * Empty marker interface with no methods and no implementation here.
 */
public interface Predicate {
}
