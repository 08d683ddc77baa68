package unnamed;

/**
 * Marker for simple types, extending TypeHandle; SimpleTypeNode implements it.
 */
public interface SimpleTypeRef extends TypeHandle {
}
