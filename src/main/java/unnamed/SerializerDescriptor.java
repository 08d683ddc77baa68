package unnamed;

/**
 * Immutable description that ties a class to its type arguments, property descriptors and
 * parameter specs; all three arrays are kept exactly as passed, not copied.
 */
public final class SerializerDescriptor {

    public final Class type;

    public final ArgumentType[] arguments;

    public final PropertyDescriptor[] properties;

    public final ParamSpec[] params;

    public SerializerDescriptor(Class type, ArgumentType[] arguments, PropertyDescriptor[] properties, ParamSpec[] params) {
        this.type = type;
        this.arguments = arguments;
        this.properties = properties;
        this.params = params;
    }
}
