/*
 * An abstract touch listener that turns a drag out of its view into a popup gesture, then forwards
 * the rest of that gesture to the popup's content. Before activation, a down posts tap and
 * long-press runnables, up and cancel remove them, and a move past the view's bounds plus touch
 * slop calls performLongPress. Once active, events are mapped into the content's coordinates and
 * forwarded until the content stops handling them or the gesture ends. touchActive carries this
 * state between calls.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class TouchHandler implements View.OnTouchListener, View.OnAttachStateChangeListener {

   public final View view;

   /**
    * Scratch array reused by getLocationOnScreen on every forwarded event.
    */
   public final int[] location;

   public final float touchSlop;

   public final int tapTimeout;

   /**
    * Sits midway between the tap and long-press timeouts: with 100 ms and 500 ms, this is 300 ms.
    */
   public final int longPressTimeout;

   /**
    * Pointer id taken at down; moves read this pointer, and forwarded events name it.
    */
   public int activePointerId;

   public boolean touchActive;

   public TouchRunnable pendingTap;

   public TouchRunnable pendingLongPress;

   public abstract PopupHost getPopup();

   public abstract boolean performLongPress();

   public TouchHandler(View view) {
      this.view = view;
      this.location = new int[2];
      // Registering for attach changes lets detaching reset the gesture state.
      view.setLongClickable(true);
      view.addOnAttachStateChangeListener(this);
      this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
      this.tapTimeout = ViewConfiguration.getTapTimeout();
      this.longPressTimeout = (ViewConfiguration.getLongPressTimeout() + this.tapTimeout) / 2;
   }

   /**
    * Skips runnables not yet created, so it may run before the first down.
    */
   public final void cancelPending() {
      TouchRunnable runnable = this.pendingLongPress;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }

      runnable = this.pendingTap;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }
   }

   /**
    * Always returns true in this class, so onTouch ends forwarding after dismissing; a subclass
    * returning false keeps the gesture active.
    */
   public boolean dismissPopup() {
      PopupHost popup = this.getPopup();
      if (popup != null && popup.isShowing()) {
         popup.dismiss();
      }

      return true;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      boolean wasActive = this.touchActive;
      boolean active = false;
      if (wasActive) {
         PopupHost popup = this.getPopup();
         if (popup != null && popup.isShowing()) {
            PopupContent content = popup.getContent();
            if (content != null && content.isShown()) {
               // Translate the event into the popup content's coordinates before forwarding it.
               MotionEvent forwarded = MotionEvent.obtainNoHistory(event);
               // Example: with the view at screen (100, 200) and the content at (150, 400), a
               // touch at (10, 20) becomes (110, 220) on screen and (-40, -180) in the content.
               int[] location = this.location;
               this.view.getLocationOnScreen(location);
               forwarded.offsetLocation(location[0], location[1]);
               content.getLocationOnScreen(location);
               forwarded.offsetLocation(-location[0], -location[1]);
               boolean handled = content.forwardEvent(forwarded, this.activePointerId);
               // Only the copy is recycled; the original event stays with the caller.
               forwarded.recycle();
               int action = event.getActionMasked();
               // Forwarding continues while the content handles events and the gesture has not
               // ended with up or cancel.
               if (handled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                  active = true;
               }
            }
         }

         if (!active) {
            active = !this.dismissPopup();
         }
      } else {
         if (this.view.isEnabled()) {
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN) {
               if (action != MotionEvent.ACTION_UP) {
                  if (action != MotionEvent.ACTION_MOVE) {
                     if (action == MotionEvent.ACTION_CANCEL) {
                        this.cancelPending();
                     }
                  } else {
                     int pointerIndex = event.findPointerIndex(this.activePointerId);
                     if (pointerIndex >= 0) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        float slop = this.touchSlop;
                        float min = -slop;
                        // Coordinates are view-relative, so the allowed area is the view grown by
                        // slop on each side: width 200 and slop 8 keep x from -8 up to 208.
                        // Leaving it cancels the pending runnables and lets performLongPress
                        // decide activation.
                        if (!(x >= min) || !(y >= min) || !(x < this.view.getRight() - this.view.getLeft() + slop) || !(y < this.view.getBottom() - this.view.getTop() + slop)) {
                           this.cancelPending();
                           // Stops parents such as scroll containers from taking over the gesture.
                           this.view.getParent().requestDisallowInterceptTouchEvent(true);
                           if (this.performLongPress()) {
                              active = true;
                           }
                        }
                     }
                  }
               } else {
                  this.cancelPending();
               }
            } else {
               this.activePointerId = event.getPointerId(0);
               // Runnables are created once and reused across gestures.
               if (this.pendingTap == null) {
                  this.pendingTap = new TouchRunnable(this, 0);
               }

               this.view.postDelayed(this.pendingTap, this.tapTimeout);
               if (this.pendingLongPress == null) {
                  this.pendingLongPress = new TouchRunnable(this, 1);
               }

               this.view.postDelayed(this.pendingLongPress, this.longPressTimeout);
            }
         }

         // A synthetic ACTION_CANCEL tells the view itself to drop its own press handling now that
         // this handler owns the gesture.
         if (active) {
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            this.view.onTouchEvent(cancel);
            cancel.recycle();
         }
      }

      this.touchActive = active;
      // Also returns true when this event ended forwarding, so the final up or cancel is still
      // consumed.
      return active || wasActive;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      // Detaching resets the gesture state and removes the pending tap runnable.
      this.touchActive = false;
      this.activePointerId = MotionEvent.INVALID_POINTER_ID;
      TouchRunnable runnable = this.pendingTap;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }
   }
}
