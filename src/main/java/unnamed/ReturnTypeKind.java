package unnamed;

/**
 * Enumerates three return-value kinds, with no data attached to any of them.
 */
public enum ReturnTypeKind {
    STRING,
    COLLECTION,
    JS_ARRAY_BUFFER
}
