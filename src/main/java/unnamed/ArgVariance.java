package unnamed;

public enum ArgVariance {
    INVARIANT, IN, OUT
}
