/*
 * Builds an error type named from the reason's format string filled in with the details. The type
 * is flagged ERROR, has no parameters, supertypes or arguments, and is not nullable.
 */
package unnamed;

import java.util.List;

public final class ErrorTypeFactory {

    public static SimpleTypeNode create(ErrorTypeReason reason, String[] details) {
        String name = "[Error type: " + String.format(reason.format, (Object[]) details) + "]";
        return new SimpleTypeNode(new TypeConstructorNode(name, TypeConstructorNode.ERROR, VarianceKind.INVARIANT, List.of(), List.of()),
                new TypeArgArray(), false);
    }
}
