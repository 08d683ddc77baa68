/*
 * Kotlin property reference for MetadataHolder.flags: get casts the receiver to MetadataHolder and
 * returns its int flags boxed, throwing ClassCastException for any other type.
 */
package unnamed;

public final class FlagsProperty extends kotlin.jvm.internal.PropertyReference1Impl {

    public static final int arity;

    static {
        arity = 0;
        new FlagsProperty(MetadataHolder.class, "flags", "getFlags$kotlin_metadata()I", 0);
    }

    @Override
    public final Object get(Object holder) {
        return ((MetadataHolder) holder).flags;
    }

    public FlagsProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
