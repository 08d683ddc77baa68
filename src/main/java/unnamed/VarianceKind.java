/*
 * The three variances a type constructor's parameter can declare.
 */
package unnamed;

public enum VarianceKind {
    INVARIANT, IN, OUT
}
