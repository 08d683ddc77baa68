/*
 * When the animation ends, clears the controller view's horizontal translation and reports an
 * offset of 0 to updateOffset, along with the animated flag and position captured at construction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SlideEndListener extends AnimatorListenerAdapter {

   public final SlideController target;

   public final boolean animated;

   public final int position;

   public SlideEndListener(SlideController target, boolean animated, int position) {
      this.target = target;
      this.animated = animated;
      this.position = position;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      this.target.view.setTranslationX(0.0F);
      this.target.updateOffset(0.0F, animated, position);
   }
}
