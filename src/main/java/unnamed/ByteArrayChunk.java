package unnamed;

public final class ByteArrayChunk extends ByteString {

    public ByteArrayChunk(byte[] bytes) {
        super(bytes);
    }
}
