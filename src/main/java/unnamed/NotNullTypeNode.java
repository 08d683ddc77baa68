/*
 * Marks a simple type as definitely not null and reuses its constructor and arguments. Asking it
 * for a nullable form returns the original type made nullable.
 */
package unnamed;

public final class NotNullTypeNode extends SimpleTypeNode {
    public final SimpleTypeNode original;

    public NotNullTypeNode(SimpleTypeNode original) {
        super(original.constructor, original.arguments, false);
        this.original = original;
    }

    @Override
    SimpleTypeNode withNullability(boolean nullable) {
        return nullable ? original.withNullability(true) : this;
    }

    @Override
    public String toString() {
        return original + " & Any";
    }
}
