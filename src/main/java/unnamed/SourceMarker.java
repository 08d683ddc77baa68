package unnamed;

/**
 * Empty marker interface with no methods at all.
 */
public interface SourceMarker {
}
