package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ReflectionAccess {

    public static final ReflectionAccess factory = new ReflectionAccess();

    public KClass classFor(Class type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
