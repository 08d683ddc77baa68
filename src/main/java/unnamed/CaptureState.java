package unnamed;

public enum CaptureState {
    FOR_SUBTYPING, FOR_INCORPORATION, FROM_EXPRESSION
}
