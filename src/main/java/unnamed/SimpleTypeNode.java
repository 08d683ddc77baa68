package unnamed;

import java.util.Objects;

/**
 * Represents a type as a constructor applied to an argument list, plus a nullable flag. Changing
 * nullability returns the same node when the flag is unchanged and a fresh node otherwise.
 * Equality also requires the same runtime class, so a NotNullTypeNode never equals a plain node
 * built from the same parts. toString appends ? when the type is nullable, for example
 * List<String>?.
 */
public class SimpleTypeNode implements SimpleTypeRef, ResolvedType {
    public final TypeConstructorNode constructor;
    public final TypeArgArray arguments;
    public final boolean nullable;

    public SimpleTypeNode(TypeConstructorNode constructor, TypeArgArray arguments, boolean nullable) {
        this.constructor = constructor;
        this.arguments = arguments;
        this.nullable = nullable;
    }

    SimpleTypeNode withNullability(boolean nullable) {
        return nullable == this.nullable ? this : new SimpleTypeNode(constructor, arguments, nullable);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SimpleTypeNode type && type.getClass() == getClass() && type.nullable == nullable
                && type.constructor.equals(constructor) && type.arguments.equals(arguments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(constructor, arguments, nullable);
    }

    @Override
    public String toString() {
        return constructor.name + arguments + (nullable ? "?" : "");
    }
}
