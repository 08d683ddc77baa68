package unnamed;

/**
 * Marker combining TypeRef and TypeArgList; TypeOps casts it to SimpleTypeNode.
 */
public interface TypeHandle extends TypeRef, TypeArgList {
}
