package unnamed;

public final class StringConcat {

    public static String withInt(int value, String prefix) {
        return prefix + value;
    }

    public static String withObject(String prefix, Object value) {
        return prefix + value;
    }
}
