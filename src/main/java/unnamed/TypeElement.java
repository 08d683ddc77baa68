package unnamed;

/**
 * Base marker interface, extended by TypeRef, with no methods.
 */
public interface TypeElement {
}
