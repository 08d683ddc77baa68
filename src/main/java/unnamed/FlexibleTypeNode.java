/*
 * Holds a type that is known only to lie between a lower and an upper simple bound. Equality and
 * hashing use both bounds in order, so swapping the bounds gives a different type. toString prints
 * the pair as (lower..upper).
 */
package unnamed;

public final class FlexibleTypeNode implements ResolvedType {
    public final SimpleTypeNode lowerBound;
    public final SimpleTypeNode upperBound;

    public FlexibleTypeNode(SimpleTypeNode lowerBound, SimpleTypeNode upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FlexibleTypeNode type && type.lowerBound.equals(lowerBound) && type.upperBound.equals(upperBound);
    }

    @Override
    public int hashCode() {
        return lowerBound.hashCode() * 31 + upperBound.hashCode();
    }

    @Override
    public String toString() {
        return "(" + lowerBound + ".." + upperBound + ")";
    }
}
