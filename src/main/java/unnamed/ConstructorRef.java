/*
 * Marker for type constructors; TypeOps casts every such reference to TypeConstructorNode.
 */
package unnamed;

public interface ConstructorRef {
}
