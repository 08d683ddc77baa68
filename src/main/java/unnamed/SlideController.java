package unnamed;

import android.view.View;

/**
 * Stores the latest slide offset, animated flag and position for a view; updateOffset overwrites
 * all three at once and does not touch the view.
 */
public final class SlideController {

    public final View view;

    public float offset;

    public boolean animated;

    public int position;

    public SlideController(View view) {
        this.view = view;
    }

    public final void updateOffset(float offset, boolean animated, int position) {
        this.offset = offset;
        this.animated = animated;
        this.position = position;
    }
}
