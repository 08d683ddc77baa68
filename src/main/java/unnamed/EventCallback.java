/*
 * Callback that receives an integer event code and an untyped payload object.
 */
package unnamed;

public interface EventCallback {

    void onEvent(int event, Object payload);
}
