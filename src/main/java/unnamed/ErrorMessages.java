/*
 * Appends a value to a message builder and always throws the result as IllegalArgumentException.
 */
package unnamed;

public final class ErrorMessages {

    public static void appendAndFail(StringBuilder builder, Object value) {
        throw new IllegalArgumentException(builder.append(value).toString());
    }
}
