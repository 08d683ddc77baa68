package unnamed;

/**
 * Logs a failure message at error level through Android's log, without throwing.
 */
public final class Log {

    public static void fail(String message) {
        android.util.Log.e("Compass", message);
    }
}
