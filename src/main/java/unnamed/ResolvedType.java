package unnamed;

/**
 * Marker for built types, implemented by SimpleTypeNode and FlexibleTypeNode.
 */
public interface ResolvedType extends TypeRef {
}
