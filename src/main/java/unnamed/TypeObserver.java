package unnamed;

/**
 * Callback for visiting types and noting their constructors, with a reset method.
 */
public interface TypeObserver {

    void visitType(TypeHandle type);

    void reset();

    void visitTypeHandle(TypeHandle type);

    void noteConstructor(TypeHandle type, ConstructorRef constructor);
}
