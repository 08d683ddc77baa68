package unnamed;

/**
 * Mutable holder for a single integer of flags, with no behaviour.
 */
public final class MetadataHolder {

    public int flags;
}
