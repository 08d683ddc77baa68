/*
 * A callback that receives a Listener through accept.
 */
package unnamed;

public interface ValueCallback {

    void accept(Listener listener);
}
