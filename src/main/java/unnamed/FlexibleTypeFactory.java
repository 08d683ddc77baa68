/*
 * Makes a flexible type, but collapses it to the lower bound when the two bounds are equal.
 */
package unnamed;

public final class FlexibleTypeFactory {

    public static ResolvedType flexibleType(SimpleTypeNode lower, SimpleTypeNode upper) {
        return lower.equals(upper) ? lower : new FlexibleTypeNode(lower, upper);
    }
}
