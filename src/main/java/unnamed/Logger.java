package unnamed;

public final class Logger {

    public static void error(String message) {
        android.util.Log.e("Compass", message);
    }
}
