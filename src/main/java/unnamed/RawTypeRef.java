package unnamed;

/**
 * Marker for raw types; TypeOps.asRawType checks for it.
 */
public interface RawTypeRef extends TypeRef {
}
