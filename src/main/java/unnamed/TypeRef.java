package unnamed;

/**
 * Marker for any type reference, extending TypeElement without adding methods.
 */
public interface TypeRef extends TypeElement {
}
