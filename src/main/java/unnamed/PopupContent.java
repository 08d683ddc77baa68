package unnamed;

import android.view.MotionEvent;

/**
 * Popup content that reports whether it is shown and its position on screen, and accepts forwarded
 * touch events.
 */
public interface PopupContent {

    boolean isShown();

    void getLocationOnScreen(int[] location);

    boolean forwardEvent(MotionEvent event, int pointerId);
}
