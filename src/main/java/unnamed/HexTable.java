/*
 * Uppercase hexadecimal digit characters, indexed by nibble value from 0 to 15.
 */
package unnamed;

public final class HexTable {

    public static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
}
