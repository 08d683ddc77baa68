/*
 * An OutputStream that collects bytes in a current buffer plus a list of ByteArrayChunk pieces,
 * then joins them into a ByteString. Writes fill the buffer, expandBuffer moves a full one into
 * chunks, and toByteString flushes the partial buffer before concatenating. flushedSize + count is
 * always the total written.
 */
package unnamed;

import java.io.OutputStream;
import java.util.ArrayList;

public final class ByteStringOutput extends OutputStream {

   public static final byte[] EMPTY = new byte[0];

   public final ArrayList chunks;

   public int count;

   public int flushedSize;

   public byte[] buffer;

   public final int chunkSize;

   public ByteStringOutput() {
      this.chunkSize = 128;
      this.chunks = new ArrayList();
      this.buffer = new byte[128];
   }

   // Stores the full buffer and allocates a new one sized to at least half of the data written so far.
   public final void expandBuffer(int minSize) {
      this.chunks.add(new ByteArrayChunk(this.buffer));
      int size = this.flushedSize + this.buffer.length;
      this.flushedSize = size;
      // Example: once flushedSize reaches 384, half of it is 192, so the next buffer holds 192
      // bytes unless minSize asks for more; it never drops below 128.
      size = Math.max(minSize, size >>> 1);
      this.buffer = new byte[Math.max(this.chunkSize, size)];
      this.count = 0;
   }

   /**
    * A partly filled buffer is copied at its exact size and kept for reuse. A full one is handed
    * over whole and replaced by EMPTY, whose zero length sends the next write through
    * expandBuffer.
    */
   public final void flushBuffer() {
      int count = this.count;
      byte[] buffer = this.buffer;
      int length = buffer.length;
      ArrayList chunks = this.chunks;
      if (count < length) {
         if (count > 0) {
            byte[] copy = new byte[count];
            System.arraycopy(buffer, 0, copy, 0, Math.min(buffer.length, count));
            chunks.add(new ByteArrayChunk(copy));
         }
      } else {
         chunks.add(new ByteArrayChunk(this.buffer));
         this.buffer = EMPTY;
      }

      this.flushedSize += this.count;
      this.count = 0;
   }

   /**
    * Flushes first so bytes still in the buffer are included; an empty stream yields ByteString.EMPTY.
    */
   public final synchronized ByteString toByteString() {
      this.flushBuffer();
      ArrayList source = this.chunks;
      ArrayList list = source;
      if (source == null) {
         ArrayList copy = new ArrayList();
         for (ByteString chunk : (ArrayList<ByteString>) source) {
            copy.add(chunk);
         }

         list = copy;
      }

      return list.isEmpty() ? ByteString.EMPTY : ByteString.concat(list.iterator(), list.size());
   }

   @Override
   public final String toString() {
      String hash = Integer.toHexString(System.identityHashCode(this));
      int size;
      synchronized(this) {
         size = this.flushedSize + this.count;
      }

      return String.format("<ByteString.Output@%s size=%d>", hash, size);
   }

   @Override
   public final synchronized void write(byte[] bytes, int offset, int length) {
      // Example: with capacity 128 and count 100, writing 50 copies 28 bytes here;
      // expandBuffer(22) then yields a buffer of at least 22 for the rest, and count ends at 22.
      int capacity = this.buffer.length;
      int count = this.count;
      int free = capacity - count;
      if (length <= free) {
         System.arraycopy(bytes, offset, this.buffer, count, length);
         this.count += length;
      } else {
         System.arraycopy(bytes, offset, this.buffer, count, free);
         int remaining = length - free;
         this.expandBuffer(remaining);
         System.arraycopy(bytes, offset + free, this.buffer, 0, remaining);
         this.count = remaining;
      }
   }

   @Override
   public final synchronized void write(int value) {
      if (this.count == this.buffer.length) {
         this.expandBuffer(1);
      }

      // Only the low 8 bits of value are stored.
      this.buffer[this.count++] = (byte)value;
   }
}
