/*
 * Lists the reasons for error types, each with a printf-style message template.
 */
package unnamed;

public enum ErrorTypeReason {
    INTERSECTION_OF_ERROR_TYPES("Intersection of error types: %s");

    public final String format;

    ErrorTypeReason(String format) {
        this.format = format;
    }
}
