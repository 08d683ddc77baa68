package unnamed;

import java.util.AbstractList;
import java.util.stream.Collectors;

/**
 * Fixed-size, read-only list over a varargs array of type arguments. toString prints an empty
 * string when there are no arguments, and otherwise the arguments joined in angle brackets, such
 * as <String, out T>, which SimpleTypeNode appends right after the constructor name.
 */
public final class TypeArgArray extends AbstractList<TypeArgRef> implements TypeArgList, TypeArgIterable {
    private final TypeArgRef[] arguments;

    public TypeArgArray(TypeArgRef... arguments) {
        this.arguments = arguments;
    }

    @Override
    public TypeArgRef get(int index) {
        return arguments[index];
    }

    @Override
    public int size() {
        return arguments.length;
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : stream().map(String::valueOf).collect(Collectors.joining(", ", "<", ">"));
    }
}
