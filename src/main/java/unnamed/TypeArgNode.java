package unnamed;

import java.util.Locale;

// A null variance is a star projection; its type is then the parameter's bound.
public record TypeArgNode(ArgVariance variance, ResolvedType type) implements TypeArgRef {

    @Override
    public String toString() {
        return variance == null ? "*" : (variance == ArgVariance.INVARIANT ? "" : variance.name().toLowerCase(Locale.ROOT) + " ") + type;
    }
}
