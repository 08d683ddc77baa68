/*
 * Gets and sets a field by index on a target; the two methods take target and index in opposite
 * orders.
 */
package unnamed;

public interface FieldAccessor {

    void setField(Object target, int index, Object value);

    Object getField(int index, Object target);
}
