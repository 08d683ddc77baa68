package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class Ranges {

    public static IntRange until(int start, int end) {
        return RangesKt.until(start, end);
    }

    public static IntStep step(IntProgression range, int step) {
        IntProgression progression = RangesKt.step(range, step);
        return new IntStep(progression.getFirst(), progression.getLast(), progression.getStep());
    }
}
