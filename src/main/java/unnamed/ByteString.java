package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

public class ByteString {

    public static final ByteString EMPTY = new ByteString(new byte[0]);

    final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString concat(Iterator pieces, int count) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] piece = ((ByteString) pieces.next()).bytes;
            joined.write(piece, 0, piece.length);
        }
        return new ByteArrayChunk(joined.toByteArray());
    }

    public final int size() {
        return this.bytes.length;
    }

    public final byte[] toByteArray() {
        return this.bytes.clone();
    }
}
