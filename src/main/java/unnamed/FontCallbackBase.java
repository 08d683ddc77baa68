/*
 * Abstract callback told either that a typeface load failed, with a reason code, or that it
 * succeeded.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontCallbackBase {

    public abstract void onFailed(int reason);

    public abstract void onLoaded(Typeface typeface, boolean synchronous);
}
