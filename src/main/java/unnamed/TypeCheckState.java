package unnamed;

/**
 * Immutable grouping of an error flag, a context, a preparator and an integer mask.
 */
public record TypeCheckState(boolean errorEqualsAnything, TypeSystemContext context, Object preparator, int mask) {
}
