package unnamed;

public final class BufferException extends RuntimeException {

    public final int code;

    public BufferException(String message, int code) {
        super(message);
        this.code = code;
    }
}
