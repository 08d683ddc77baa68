package unnamed;

import java.util.List;

public final class CapturedConstructorNode extends TypeConstructorNode implements CapturedConstructorRef {
    public final TypeArgNode projection;

    public CapturedConstructorNode(TypeArgNode projection) {
        super("Captured(" + projection + ")", 0, VarianceKind.INVARIANT, List.of(),
                projection.variance() == null || projection.variance() == ArgVariance.IN ? List.of() : List.of(projection.type()));
        this.projection = projection;
    }

    @Override
    public boolean equals(Object other) {
        return other == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
