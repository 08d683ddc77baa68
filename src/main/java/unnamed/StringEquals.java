package unnamed;

import java.util.Objects;

public final class StringEquals {

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean isErrorType(ResolvedType type) {
        return TypeOps.isError(type);
    }

    public static ArgVariance toArgVariance(VarianceKind variance) {
        return ArgVariance.valueOf(variance.name());
    }
}
