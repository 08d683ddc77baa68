/*
 * Names a type constructor and describes it with bit flags, a declared variance, its type
 * parameters and a supertypes list. Equality needs both the same name and the same flags, while
 * the hash uses only the name, so equal nodes always hash alike. Nodes that share a name but
 * differ in flags collide in hash tables without being equal.
 */
package unnamed;

import java.util.List;

public class TypeConstructorNode implements ConstructorRef, TypeParamRef {
    /**
     * Each flag is a distinct power of two, so several can be combined into flags; for example,
     * CLASS | FINAL = 3.
     */
    public static final int CLASS = 1, FINAL = 2, TYPE_VARIABLE = 4, INTERSECTION = 8, ERROR = 16, ANY = 32, NOTHING = 64,
            INTEGER_LITERAL = 128;

    public final String name;
    public final int flags;
    public final VarianceKind variance;
    public final List<TypeConstructorNode> parameters;
    // Bounds of a type variable, members of an intersection, possible types of an integer literal.
    public final List<ResolvedType> supertypes;

    public TypeConstructorNode(String name, int flags, VarianceKind variance, List<TypeConstructorNode> parameters,
            List<ResolvedType> supertypes) {
        this.name = name;
        this.flags = flags;
        this.variance = variance;
        this.parameters = parameters;
        this.supertypes = supertypes;
    }

    /**
     * True when any bit of the argument is set, so has(CLASS | TYPE_VARIABLE) accepts either kind.
     */
    boolean has(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public VarianceKind getVariance() {
        return variance;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeConstructorNode constructor && constructor.name.equals(name) && constructor.flags == flags;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
