/*
 * Immutable holder pairing an ItemState with an ItemConfig; neither is null-checked.
 */
package unnamed;

public final class TargetPair {

   public final ItemState primary;

   public final ItemConfig secondary;

   public TargetPair(ItemState primary, ItemConfig secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }
}
