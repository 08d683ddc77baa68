package unnamed;

/**
 * Shared constants for the primitive double and boolean class objects.
 */
public final class PropertyAccessors {

    public static final Class doubleType = double.class;

    public static final Class booleanType = boolean.class;
}
