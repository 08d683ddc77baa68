package unnamed;

/**
 * Marker for one type argument; TypeOps casts each one to TypeArgNode.
 */
public interface TypeArgRef {
}
