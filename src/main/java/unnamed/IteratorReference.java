/*
 * Singleton Kotlin function reference to Iterable.iterator: invoke casts its one argument to
 * Iterable and returns a fresh iterator, throwing ClassCastException for other types.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class IteratorReference extends kotlin.jvm.internal.FunctionReferenceImpl implements Function1 {

    public static final IteratorReference INSTANCE = new IteratorReference(1, Iterable.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    @Override
    public final Object invoke(Object value) {
        return ((Iterable) value).iterator();
    }

    public IteratorReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
