/*
 * Immutable value with a form sheet's settings: open state, detent list, grabber visibility,
 * starting detent index, corner radius and an optional background color. equals, hashCode and
 * toString cover all six fields in the usual data-class manner.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FormSheetConfig {

   public final boolean isOpen;

   public final List detents;

   public final boolean prefersGrabberVisible;

   public final int initialDetentIndex;

   public final float preferredCornerRadius;

   public final Integer nativeContainerBackgroundColor;

   public FormSheetConfig(boolean isOpen, List detents, boolean prefersGrabberVisible, int initialDetentIndex, float preferredCornerRadius, Integer nativeContainerBackgroundColor) {
      // Only detents is null-checked, throwing NullPointerException; the background color may be
      // null and the index is not range-checked.
      detents.getClass();
      this.isOpen = isOpen;
      this.detents = detents;
      this.prefersGrabberVisible = prefersGrabberVisible;
      this.initialDetentIndex = initialDetentIndex;
      this.preferredCornerRadius = preferredCornerRadius;
      this.nativeContainerBackgroundColor = nativeContainerBackgroundColor;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof FormSheetConfig)) {
         return false;
      } else {
         FormSheetConfig other = (FormSheetConfig)o;
         // The radius uses Float.compare, so NaN equals NaN and 0.0 differs from -0.0, matching
         // Float.hashCode; detents use List equality, element by element in order.
         return this.isOpen != other.isOpen?false:(!Intrinsics.areEqual(this.detents, other.detents)?false:(this.prefersGrabberVisible != other.prefersGrabberVisible?false:(this.initialDetentIndex != other.initialDetentIndex?false:(Float.compare(this.preferredCornerRadius, other.preferredCornerRadius) != 0?false:Intrinsics.areEqual(this.nativeContainerBackgroundColor, other.nativeContainerBackgroundColor)))));
      }
   }

   @Override
   public final int hashCode() {
      // Each field is folded in with a multiplier of 31 so equal configs hash equally; a null
      // color adds 0.
      int result = Boolean.hashCode(this.isOpen) * 31;
      result = HashUtils.combine((this.detents.hashCode() + result) * 31, 31, this.prefersGrabberVisible);
      result = (Integer.hashCode(this.initialDetentIndex) + result) * 31;
      result = (Float.hashCode(this.preferredCornerRadius) + result) * 31;
      Integer color = this.nativeContainerBackgroundColor;
      return result + (color == null ? 0 : color.hashCode());
   }

   @Override
   public final String toString() {
      return "FormSheetConfig(isOpen=" + this.isOpen + ", detents=" + this.detents + ", prefersGrabberVisible=" + this.prefersGrabberVisible + ", initialDetentIndex=" + this.initialDetentIndex + ", preferredCornerRadius=" + this.preferredCornerRadius + ", nativeContainerBackgroundColor=" + this.nativeContainerBackgroundColor + ")";
   }
}
