package unnamed;

/**
 * Marker for stub types, a kind of SimpleTypeRef with no methods.
 */
public interface StubTypeRef extends SimpleTypeRef {
}
