package unnamed;

public final class IntStep {

    public final int first;

    public final int last;

    public final int step;

    public IntStep(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }
}
