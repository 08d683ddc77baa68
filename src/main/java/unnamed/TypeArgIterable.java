package unnamed;

/**
 * Iterable over type arguments; TypeArgArray implements it.
 */
public interface TypeArgIterable extends Iterable<TypeArgRef> {
}
