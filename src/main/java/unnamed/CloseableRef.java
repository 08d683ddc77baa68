package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloseableRef implements Closeable {

    private final Closeable value;

    private final AtomicInteger handles;

    private boolean closed;

    public CloseableRef(Closeable value) {
        this(value, new AtomicInteger(1));
    }

    private CloseableRef(Closeable value, AtomicInteger handles) {
        this.value = value;
        this.handles = handles;
    }

    public synchronized Object get() {
        if (this.closed) {
            throw new IllegalStateException("Already closed");
        }
        return this.value;
    }

    @Override
    public synchronized CloseableRef clone() {
        Closeable value = (Closeable) get();
        this.handles.incrementAndGet();
        return new CloseableRef(value, this.handles);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        if (this.handles.decrementAndGet() == 0) {
            try {
                this.value.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static boolean isValid(CloseableRef ref) {
        if (ref == null) {
            return false;
        }
        synchronized (ref) {
            return !ref.closed;
        }
    }

    public static void closeSafely(CloseableRef ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
