package unnamed;

/**
 * Empty marker interface that declares no methods at all.
 */
public interface Listener {
}
