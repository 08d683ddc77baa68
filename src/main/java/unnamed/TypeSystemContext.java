/*
 * Declares the queries a type checker makes on types, constructors, type arguments, flexible
 * bounds and captured types, mixing abstract references and concrete node classes in its
 * signatures. Many of its methods share a name with a static method in TypeOps that casts to the
 * concrete nodes. Several of those static methods take a context argument and never read it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public interface TypeSystemContext {

    /**
     * The TypeOps counterpart tests only the ANY flag bit of the constructor.
     */
    boolean isAnyConstructor(ConstructorRef constructor);

    boolean areEqualConstructors(ConstructorRef first, ConstructorRef second);

    boolean isNothing(TypeHandle type);

    boolean isCapturedType(TypeHandle type);

    boolean isAnyType(TypeHandle type);

    boolean hasFlexibleNullability(ResolvedType type);

    TypeArgRef getArgumentOrNull(TypeHandle type, int index);

    boolean isStubType(TypeRef type);

    SimpleTypeNode lowerBound(FlexibleTypeNode type);

    boolean isStarProjection(TypeArgRef argument);

    SimpleTypeNode upperBound(FlexibleTypeNode type);

    FlexibleTypeNode asFlexibleType(TypeRef type);

    SimpleTypeNode lowerBoundIfFlexible(TypeRef type);

    ResolvedType lowerType(CapturedTypeRef type);

    /**
     * The TypeOps counterpart takes a flexible type's lower bound before reading the constructor.
     */
    TypeConstructorNode typeConstructor(TypeRef type);

    Collection supertypes(ConstructorRef constructor);

    /**
     * The TypeOps counterpart accepts a constructor that carries either the CLASS or the
     * TYPE_VARIABLE bit.
     */
    boolean isDenotable(ConstructorRef constructor);

    SimpleTypeNode flexibleLowerBound(FlexibleTypeNode type);

    TypeConstructorNode constructorOf(TypeHandle type);

    CapturedConstructorRef capturedConstructor(CapturedTypeRef type);

    boolean isDefinitelyNotNullType(TypeRef type);

    boolean isIntersection(ConstructorRef constructor);

    SimpleTypeNode originalSimpleType(TypeHandle type);

    SimpleTypeNode asSimpleType(TypeRef type);

    CapturedTypeRef asCapturedType(TypeHandle type);

    ResolvedType unwrap(TypeRef type);

    ResolvedType projectionType(TypeArgRef argument);

    boolean isClassConstructor(ConstructorRef constructor);

    SimpleTypeNode simpleTypeOf(TypeElement type);

    int parametersCount(ConstructorRef constructor);

    /**
     * The TypeOps counterpart is false for star projections and for projections whose upper bound
     * is nullable.
     */
    boolean isProjectionNotNull(CapturedTypeRef type);

    boolean dependsOn(TypeParamRef parameter, ConstructorRef constructor);

    boolean isNothingConstructor(ConstructorRef constructor);

    int argumentsCount(TypeRef type);

    boolean isDefinitelyNotNull(TypeHandle type);

    boolean isCapturedNode(CapturedTypeRef type);

    TypeArgRef getArgumentAt(TypeArgList list, int index);

    SimpleTypeNode upperBoundIfFlexible(TypeRef type);

    boolean isTypeVariable(ConstructorRef constructor);

    boolean isError(TypeHandle type);

    /**
     * The TypeOps counterpart returns OUT for a star projection instead of its null variance.
     */
    ArgVariance getVariance(TypeArgRef argument);

    int argumentCountOf(TypeArgList list);

    TypeArgRef getArgument(TypeRef type, int index);

    SimpleTypeNode withNotNullable(TypeHandle type);

    boolean isIntersectionType(TypeHandle type);

    SimpleTypeNode withNullable(TypeHandle type);

    boolean hasDifferentBoundConstructors(TypeRef type);

    void touchFlexibleType(TypeRef type);

    CapturedTypeRef asCapturedSimpleType(SimpleTypeNode type);

    boolean isCommonFinalClass(ConstructorRef constructor);

    /**
     * The TypeOps counterpart reads only a simple type's flag, so flexible types give false.
     */
    boolean isMarkedNullable(TypeRef type);

    CaptureState captureState(CapturedTypeRef type);

    TypeArgList asArgumentList(TypeHandle type);

    ResolvedType intersectTypes(ArrayList types);

    TypeArgIterable typeArguments(TypeHandle type);

    RawTypeRef asRawType(TypeRef type);

    /**
     * The TypeOps counterpart returns the lower bound alone when both bounds are equal.
     */
    ResolvedType createFlexibleType(SimpleTypeRef lower, SimpleTypeRef upper);

    SimpleTypeNode flexibleUpperBound(FlexibleTypeNode type);

    /**
     * The TypeOps counterpart passes non-flexible types through and collapses flexible ones whose
     * bounds are equal.
     */
    TypeRef refineType(TypeRef type);

    ArgVariance getParameterVariance(TypeParamRef parameter);

    boolean identicalArguments(TypeHandle first, TypeHandle second);

    TypeParamRef getParameter(ConstructorRef constructor, int index);

    /**
     * The TypeOps counterpart returns an empty set unless the constructor is flagged
     * INTEGER_LITERAL.
     */
    Set possibleIntegerTypes(TypeHandle type);

    TypeArgRef projection(CapturedConstructorNode constructor);
}
