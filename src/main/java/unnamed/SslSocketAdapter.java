package unnamed;

/**
 * Marker for adapters that SocketAdapterFactory creates; it declares no methods.
 */
public interface SslSocketAdapter {
}
