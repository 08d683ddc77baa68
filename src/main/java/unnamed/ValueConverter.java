/*
 * Converts a value and reports which kind of result it returns.
 */
package unnamed;

public interface ValueConverter {

    ReturnTypeKind getReturnType();

    Object convert(Object value);
}
