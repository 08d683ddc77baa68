package unnamed;

/**
 * Logs a message at warning level through Android's log, without throwing.
 */
public final class SoftErrors {

    public static void raise(String message) {
        android.util.Log.w("Compass", message);
    }
}
