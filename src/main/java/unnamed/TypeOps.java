/*
 * Implements the type system's queries as static functions over the concrete node classes, casting
 * each abstract reference to TypeConstructorNode, SimpleTypeNode, FlexibleTypeNode, TypeArgNode or
 * a captured node. Constructor kinds come from flag bits, and most type queries look at the lower
 * bound of a flexible type. The recursive helpers walk arguments and bounds: mentions and
 * dependsOn search bounds for a constructor, visitTypeHandle checks argument counts all through a
 * type, and isNullableType follows type-variable bounds. A reference of an unexpected concrete
 * class fails with ClassCastException.
 */
package unnamed;

import static unnamed.TypeConstructorNode.*;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class TypeOps {

    /**
     * True when any bit of flag is set on the constructor, so a combined mask matches either kind.
     */
    private static boolean is(ConstructorRef constructor, int flag) {
        return ((TypeConstructorNode) constructor).has(flag);
    }

    /**
     * A flexible type gives its lower bound; anything else must already be a SimpleTypeNode, which
     * includes NotNullTypeNode.
     */
    private static SimpleTypeNode lower(TypeRef type) {
        return type instanceof FlexibleTypeNode flexible ? flexible.lowerBound : (SimpleTypeNode) type;
    }

    /**
     * Mirrors lower for the upper bound, so a simple type is its own upper bound.
     */
    public static SimpleTypeNode upperBoundOf(ResolvedType type) {
        return type instanceof FlexibleTypeNode flexible ? flexible.upperBound : (SimpleTypeNode) type;
    }

    /**
     * Converts by constant name, so each VarianceKind constant needs an ArgVariance constant of
     * the same name, or valueOf throws IllegalArgumentException.
     */
    public static ArgVariance toArgVariance(VarianceKind variance) {
        return ArgVariance.valueOf(variance.name());
    }

    private static TypeArgNode node(TypeArgRef argument) {
        return (TypeArgNode) argument;
    }

    public static boolean isAnyConstructor(ConstructorRef constructor) {
        return is(constructor, ANY);
    }

    public static boolean isNothingConstructor(ConstructorRef constructor) {
        return is(constructor, NOTHING);
    }

    public static boolean isClassConstructor(ConstructorRef constructor) {
        return is(constructor, CLASS);
    }

    public static boolean isTypeVariable(ConstructorRef constructor) {
        return is(constructor, TYPE_VARIABLE);
    }

    public static boolean isIntersection(ConstructorRef constructor) {
        return is(constructor, INTERSECTION);
    }

    /**
     * True when the constructor has either the CLASS bit or the TYPE_VARIABLE bit.
     */
    public static boolean isDenotable(ConstructorRef constructor) {
        return is(constructor, CLASS | TYPE_VARIABLE);
    }

    /**
     * Needs both bits: flags CLASS | FINAL = 3 passes, while CLASS alone, which is 1, does not.
     */
    public static boolean isCommonFinalClass(ConstructorRef constructor) {
        return is(constructor, CLASS) && is(constructor, FINAL);
    }

    /**
     * Null-tolerant equals, so two constructors match when TypeConstructorNode.equals finds the
     * same name and flags.
     */
    public static boolean areEqualConstructors(ConstructorRef first, ConstructorRef second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * Returns the constructor's own list, not a copy.
     */
    public static Collection<ResolvedType> supertypes(ConstructorRef constructor) {
        return ((TypeConstructorNode) constructor).supertypes;
    }

    public static int parametersCount(ConstructorRef constructor) {
        return ((TypeConstructorNode) constructor).parameters.size();
    }

    /**
     * The index must be below parametersCount, or List.get throws IndexOutOfBoundsException.
     */
    public static TypeParamRef getParameter(ConstructorRef constructor, int index) {
        return ((TypeConstructorNode) constructor).parameters.get(index);
    }

    /**
     * The parameter is itself a TypeConstructorNode whose supertypes are its bounds. For example,
     * T bounded by Comparable<T> depends on T: Comparable does not match, but its argument T does.
     */
    public static boolean dependsOn(TypeParamRef parameter, ConstructorRef constructor) {
        for (ResolvedType bound : ((TypeConstructorNode) parameter).supertypes) {
            if (mentions(bound, constructor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that is true when the type's constructor equals the target, or when any
     * non-star argument mentions it recursively; a flexible type checks both of its bounds. Only
     * arguments are searched, not the bounds of constructors met along the way.
     */
    private static boolean mentions(ResolvedType type, ConstructorRef constructor) {
        if (type instanceof FlexibleTypeNode flexible) {
            return mentions(flexible.lowerBound, constructor) || mentions(flexible.upperBound, constructor);
        }
        SimpleTypeNode simple = (SimpleTypeNode) type;
        if (simple.constructor.equals(constructor)) {
            return true;
        }
        for (TypeArgRef argument : simple.arguments) {
            if (!isStarProjection(argument) && mentions(node(argument).type(), constructor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A flexible type reports its lower bound's constructor.
     */
    public static TypeConstructorNode typeConstructor(TypeRef type) {
        return lower(type).constructor;
    }

    public static boolean isError(TypeRef type) {
        return is(typeConstructor(type), ERROR);
    }

    /**
     * Gives null for anything that is not a SimpleTypeNode, such as a flexible type; a
     * NotNullTypeNode is returned because it is a subclass.
     */
    public static SimpleTypeNode asSimpleType(TypeElement type) {
        return type instanceof SimpleTypeNode simple ? simple : null;
    }

    public static FlexibleTypeNode asFlexibleType(TypeRef type) {
        return type instanceof FlexibleTypeNode flexible ? flexible : null;
    }

    /**
     * The context is not read; the result is null unless the type is a CapturedTypeNode.
     */
    public static CapturedTypeRef asCapturedType(TypeSystemContext context, SimpleTypeRef type) {
        return type instanceof CapturedTypeNode captured ? captured : null;
    }

    public static NotNullTypeNode asDefinitelyNotNullType(TypeHandle type) {
        return type instanceof NotNullTypeNode notNull ? notNull : null;
    }

    public static RawTypeRef asRawType(TypeRef type) {
        return type instanceof RawTypeRef raw ? raw : null;
    }

    /**
     * Unwraps one NotNullTypeNode layer to its original; other simple types come back unchanged.
     */
    public static SimpleTypeNode originalSimpleType(TypeHandle type) {
        return type instanceof NotNullTypeNode notNull ? notNull.original : (SimpleTypeNode) type;
    }

    /**
     * Only a cast: the type is returned unchanged, and anything that is not a ResolvedType throws
     * ClassCastException.
     */
    public static ResolvedType unwrap(TypeRef type) {
        return (ResolvedType) type;
    }

    public static SimpleTypeNode lowerBound(FlexibleTypeNode type) {
        return type.lowerBound;
    }

    public static SimpleTypeNode upperBound(FlexibleTypeNode type) {
        return type.upperBound;
    }

    /**
     * Equal bounds collapse to the lower bound, so the result need not be a FlexibleTypeNode.
     */
    public static ResolvedType createFlexibleType(TypeSystemContext context, SimpleTypeRef lower, SimpleTypeRef upper) {
        return FlexibleTypeFactory.flexibleType((SimpleTypeNode) lower, (SimpleTypeNode) upper);
    }

    /**
     * Runs an existing flexible type through the factory again, so a pair with equal bounds
     * becomes a simple type; other types pass through unchanged.
     */
    public static TypeRef refineType(TypeSystemContext context, TypeRef type) {
        FlexibleTypeNode flexible = asFlexibleType(type);
        return flexible == null ? type : FlexibleTypeFactory.flexibleType(flexible.lowerBound, flexible.upperBound);
    }

    /**
     * Reads only a simple type's flag, so a flexible type gives false, and so does a type variable
     * that has a nullable bound.
     */
    public static boolean isMarkedNullable(TypeRef type) {
        SimpleTypeNode simple = asSimpleType(type);
        return simple != null && simple.nullable;
    }

    /**
     * Nullable when marked so, or when a type variable that is not wrapped as definitely not null
     * has any bound whose upper bound is nullable, checked recursively. For example, T bounded by
     * String? is nullable, T bounded by String is not, and T & Any never is.
     */
    public static boolean isNullableType(TypeHandle type) {
        SimpleTypeNode simple = (SimpleTypeNode) type;
        if (simple.nullable) {
            return true;
        }
        if (simple instanceof NotNullTypeNode || !simple.constructor.has(TYPE_VARIABLE)) {
            return false;
        }
        for (ResolvedType bound : simple.constructor.supertypes) {
            if (isNullableType(upperBoundOf(bound))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives null for non-simple types instead of throwing.
     */
    public static SimpleTypeNode withNullability(TypeHandle type, boolean nullable) {
        SimpleTypeNode simple = asSimpleType(type);
        return simple == null ? null : simple.withNullability(nullable);
    }

    /**
     * Checks arity only: it throws when the argument count differs from the constructor's
     * parameter count, such as List given two arguments for one parameter.
     */
    public static void visitType(TypeHandle type) {
        SimpleTypeNode simple = (SimpleTypeNode) type;
        if (simple.arguments.size() != simple.constructor.parameters.size()) {
            throw new IllegalArgumentException("Wrong number of type arguments: " + simple);
        }
    }

    /**
     * Checks the arity of the type and then of every argument type, recursively, including both
     * bounds of a flexible argument; an argument whose type is null is skipped.
     */
    public static void visitTypeHandle(TypeHandle type) {
        visitType(type);
        for (TypeArgRef argument : ((SimpleTypeNode) type).arguments) {
            ResolvedType argumentType = node(argument).type();
            if (argumentType instanceof FlexibleTypeNode flexible) {
                visitTypeHandle(flexible.lowerBound);
                visitTypeHandle(flexible.upperBound);
            } else if (argumentType != null) {
                visitTypeHandle((SimpleTypeNode) argumentType);
            }
        }
    }

    /**
     * Counts the arguments of a flexible type's lower bound.
     */
    public static int argumentsCount(TypeRef type) {
        return lower(type).arguments.size();
    }

    public static TypeArgRef getArgument(TypeRef type, int index) {
        return lower(type).arguments.get(index);
    }

    public static TypeArgList asArgumentList(TypeHandle type) {
        return ((SimpleTypeNode) type).arguments;
    }

    public static TypeArgIterable typeArguments(TypeSystemContext context, TypeHandle type) {
        return ((SimpleTypeNode) type).arguments;
    }

    /**
     * Compares the argument lists element by element through List equality, so the order, variance
     * and type of every argument must all match.
     */
    public static boolean identicalArguments(TypeHandle first, TypeHandle second) {
        return ((SimpleTypeNode) first).arguments.equals(((SimpleTypeNode) second).arguments);
    }

    /**
     * For integer-literal constructors, copies the supertypes into an insertion-ordered set; any
     * other type gets an immutable empty set.
     */
    public static Set<ResolvedType> possibleIntegerTypes(TypeSystemContext context, TypeHandle type) {
        TypeConstructorNode constructor = typeConstructor(type);
        return constructor.has(INTEGER_LITERAL) ? new LinkedHashSet<>(constructor.supertypes) : Set.of();
    }

    public static boolean isStarProjection(TypeArgRef argument) {
        return node(argument).variance() == null;
    }

    /**
     * A star projection reports OUT, so callers never receive a null variance.
     */
    public static ArgVariance getVariance(TypeArgRef argument) {
        return isStarProjection(argument) ? ArgVariance.OUT : node(argument).variance();
    }

    /**
     * Returns the node's stored type as it is, including for star projections; the context is not
     * read.
     */
    public static ResolvedType projectionType(TypeSystemContext context, TypeArgRef argument) {
        return node(argument).type();
    }

    public static ResolvedType lowerType(CapturedTypeRef type) {
        return ((CapturedTypeNode) type).lowerType;
    }

    public static CaptureState captureState(CapturedTypeRef type) {
        return ((CapturedTypeNode) type).state;
    }

    /**
     * The captured type's constructor must be a CapturedConstructorNode, or the cast throws.
     */
    public static CapturedConstructorRef capturedConstructor(CapturedTypeRef type) {
        return (CapturedConstructorNode) ((CapturedTypeNode) type).constructor;
    }

    public static TypeArgRef projection(CapturedConstructorNode constructor) {
        return constructor.projection;
    }

    /**
     * True only for a non-star projection whose type has a non-nullable upper bound: out String
     * gives true, while out String? and * give false.
     */
    public static boolean isProjectionNotNull(CapturedTypeRef type) {
        TypeArgNode projection = ((CapturedConstructorNode) ((CapturedTypeNode) type).constructor).projection;
        return !isStarProjection(projection) && !isNullableType(upperBoundOf(projection.type()));
    }
}
