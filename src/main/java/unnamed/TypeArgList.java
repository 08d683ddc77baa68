package unnamed;

/**
 * Marker for argument lists, implemented by TypeArgArray and extended by TypeHandle.
 */
public interface TypeArgList {
}
