package unnamed;

/**
 * Empty final class with no state and no methods.
 */
public final class ItemState {
}
