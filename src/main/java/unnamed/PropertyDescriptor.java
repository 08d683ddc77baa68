package unnamed;

/**
 * Immutable description of one property: its name, type arguments, an untyped type object, an
 * integer index and a FieldAccessor; the array is stored as passed.
 */
public final class PropertyDescriptor {

    public final String name;

    public final ArgumentType[] arguments;

    public final Object type;

    public final int index;

    public final FieldAccessor accessor;

    public PropertyDescriptor(String name, ArgumentType[] arguments, Object type, int index, FieldAccessor accessor) {
        this.name = name;
        this.arguments = arguments;
        this.type = type;
        this.index = index;
        this.accessor = accessor;
    }
}
