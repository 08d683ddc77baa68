package unnamed;

/**
 * Builds a TypeCheckState by passing its four components straight to the record's constructor.
 */
public final class TypeCheckStates {

    public static TypeCheckState createState(boolean errorEqualsAnything, TypeSystemContext context, Object preparator, int mask) {
        return new TypeCheckState(errorEqualsAnything, context, preparator, mask);
    }
}
