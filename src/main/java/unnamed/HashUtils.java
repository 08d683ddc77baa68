/*
 * Adds a boolean's hash to an accumulator and then multiplies, for chained hash codes.
 */
package unnamed;

public final class HashUtils {

    public static int combine(int accumulator, int multiplier, boolean value) {
        return (accumulator + Boolean.hashCode(value)) * multiplier;
    }
}
