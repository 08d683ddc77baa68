/*
 * Forwards touches that land outside a dialog's content view to the dialog as a copied event. A
 * touch inside the content is left to the view, and on older platforms the copy is rewritten as a
 * down event placed beyond the touch slop.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int offsetLeft;
    public final int offsetTop;
    public final int touchSlop;

    /**
     * Only the rect's left and top are kept; onTouch adds them to the content bounds.
     */
    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.offsetLeft = rect.left;
        this.offsetTop = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View content = view.findViewById(android.R.id.content);
        int left = content.getLeft() + this.offsetLeft;
        int right = content.getWidth() + left;
        int top = content.getTop() + this.offsetTop;
        // Returning false lets the view handle touches inside the content normally.
        if (new RectF(left, top, right, content.getHeight() + top).contains(event.getX(), event.getY())) {
            return false;
        }
        // The original event is left unchanged; an ACTION_UP copy becomes ACTION_OUTSIDE, and
        // other actions keep theirs.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Older platforms need a down event placed beyond the touch slop to dismiss.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            float offset = -1;
            int slop = this.touchSlop;
            // With a touch slop of 16 the event is placed at (-17, -17).
            outsideEvent.setLocation(offset - slop, offset - slop);
        }
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
