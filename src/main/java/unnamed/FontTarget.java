package unnamed;

import android.graphics.Typeface;

/**
 * Single-method target that receives a Typeface to apply.
 */
public interface FontTarget {

    void applyTypeface(Typeface typeface);
}
