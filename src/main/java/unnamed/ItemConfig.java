package unnamed;

/**
 * Empty final class with no fields, methods or behaviour.
 */
public final class ItemConfig {
}
