package unnamed;

/**
 * Immutable holder for a single integer of flags.
 */
public final class ParamSpec {

    public final int flags;

    public ParamSpec(int flags) {
        this.flags = flags;
    }
}
