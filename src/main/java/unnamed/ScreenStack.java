package unnamed;

/**
 * Holds one public, mutable, untyped reference, with nothing guarding it.
 */
public final class ScreenStack {

    public Object top;
}
