/*
 * Copies a byte array into direct off-heap memory and serves absolute reads from it; every method
 * synchronizes on the instance. Bulk reads go through a duplicate view, so the shared buffer's
 * position never moves. Once close drops the buffer, any later call throws NullPointerException.
 */
package unnamed;

import java.io.Closeable;
import java.nio.ByteBuffer;

public final class NativeBuffer implements Closeable {

    private ByteBuffer buffer;

    public NativeBuffer(byte[] bytes) {
        this.buffer = ByteBuffer.allocateDirect(bytes.length);
        this.buffer.put(bytes);
    }

    public synchronized int getSize() {
        return this.buffer.capacity();
    }

    public synchronized byte readByte(int index) {
        return this.buffer.get(index);
    }

    public synchronized void readBytes(int offset, int arrayOffset, int length, byte[] bytes) {
        ByteBuffer view = this.buffer.duplicate();
        view.position(offset);
        view.get(bytes, arrayOffset, length);
    }

    @Override
    public synchronized void close() {
        this.buffer = null;
    }
}
