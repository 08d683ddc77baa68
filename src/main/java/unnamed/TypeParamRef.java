package unnamed;

/**
 * Type parameter that exposes its declared variance; TypeConstructorNode implements it.
 */
public interface TypeParamRef {

    VarianceKind getVariance();
}
