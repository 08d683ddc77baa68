/*
 * Gives a bounds-checked read view over the first length bytes of a NativeBuffer held through a
 * CloseableRef. The constructor takes its own reference with clone, and close releases it and
 * nulls the field. After that, every read method fails in ensureOpen with a BufferException.
 */
package unnamed;

import java.io.Closeable;

public final class ByteBufHandle implements Closeable {

   public final int length;

   public CloseableRef byteBuf;

   public ByteBufHandle(int length, CloseableRef ref) {
      // length may range from 0 up to the buffer's size.
      Preconditions.checkArgument(length >= 0 && length <= ((NativeBuffer) ref.get()).getSize());
      this.byteBuf = ref.clone();
      this.length = length;
   }

   public final void ensureOpen() {
      synchronized(this) {
         boolean valid;
         synchronized(this) {
            valid = CloseableRef.isValid(this.byteBuf);
         }

         if (valid) {
            return;
         } else {
            throw new BufferException("Invalid bytebuf. Already closed", 0);
         }
      }
   }

   @Override
   public final synchronized void close() {
      CloseableRef.closeSafely(this.byteBuf);
      this.byteBuf = null;
   }

   public final synchronized byte byteAt(int index) {
      this.ensureOpen();
      Preconditions.checkArgument(index >= 0);
      Preconditions.checkArgument(index < this.length);
      return ((NativeBuffer) this.byteBuf.get()).readByte(index);
   }

   public final synchronized void copyTo(int offset, int arrayOffset, int length, byte[] bytes) {
      this.ensureOpen();
      // Only the end is checked against the view length: with length 10, offset 8 and 3 bytes, the
      // check fails.
      Preconditions.checkArgument(offset + length <= this.length);
      ((NativeBuffer) this.byteBuf.get()).readBytes(offset, arrayOffset, length, bytes);
   }

   public final synchronized int size() {
      this.ensureOpen();
      return this.length;
   }
}
