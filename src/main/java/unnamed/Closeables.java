package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {

    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            cause.addSuppressed(e);
        }
    }

    public static SimpleTypeNode upperBoundOf(ResolvedType type) {
        return type instanceof FlexibleTypeNode flexible ? flexible.upperBound : (SimpleTypeNode) type;
    }
}
