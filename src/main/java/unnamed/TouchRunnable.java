/*
 * Runs a delayed touch step for a TouchHandler's view. Kind 0 only stops the view's parent from
 * intercepting further touches. Any other kind first calls cancelPending on the handler. Then,
 * only if the view is enabled and performLongPress returns true, it blocks parent interception,
 * sends the view a synthetic cancel event and sets touchActive on the handler.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Kind 0 runs at the tap timeout, kind 1 at the long-press timeout, when it tries to start
 * forwarding.
 */
public final class TouchRunnable implements Runnable {

    public final TouchHandler handler;

    public final int kind;

    public TouchRunnable(TouchHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TouchHandler handler = this.handler;
        View view = handler.view;
        if (this.kind == 0) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return;
        }

        handler.cancelPending();
        if (view.isEnabled() && handler.performLongPress()) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            long now = SystemClock.uptimeMillis();
            // The cancel event, with zero coordinates and timestamps taken now, ends the view's
            // own touch sequence; it is recycled once the view has handled it.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            view.onTouchEvent(cancel);
            cancel.recycle();
            handler.touchActive = true;
        }
    }
}
