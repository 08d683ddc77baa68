package unnamed;

/**
 * Empty final class with no state, methods or behaviour.
 */
public final class ProxyType {
}
