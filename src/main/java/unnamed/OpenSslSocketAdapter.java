package unnamed;

/**
 * Socket adapter that only records the socket class it was made for.
 */
public final class OpenSslSocketAdapter implements SslSocketAdapter {

    public final Class socketClass;

    public OpenSslSocketAdapter(Class socketClass) {
        this.socketClass = socketClass;
    }
}
