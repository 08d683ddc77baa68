/*
 * A font load callback that hands the loaded typeface, or on failure the fallback given at
 * construction, to its FontTarget unless cancelled is set.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallback extends FontCallbackBase {

    /**
     * Once true, both callbacks do nothing.
     */
    public boolean cancelled;

    public final Typeface typeface;

    public final FontTarget target;

    public TypefaceCallback(FontTarget target, Typeface typeface) {
        this.typeface = typeface;
        this.target = target;
    }

    @Override
    public final void onFailed(int reason) {
        if (!this.cancelled) {
            this.target.applyTypeface(this.typeface);
        }
    }

    @Override
    public final void onLoaded(Typeface loaded, boolean synchronous) {
        if (!this.cancelled) {
            this.target.applyTypeface(loaded);
        }
    }
}
