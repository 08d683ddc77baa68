/*
 * A value pairing a long at with a string key; equality and hashing use both.
 */
package unnamed;

public final class Occurrence {

   public final long at;

   public final String key;

   public Occurrence(long at, String key) {
      this.at = at;
      this.key = key;
   }

   @Override
   public final boolean equals(Object o) {
      boolean result;
      if (this != o) {
         if (o instanceof Occurrence) {
            Occurrence other = (Occurrence)o;
            // key is dereferenced without a null check here and in hashCode, so it must be
            // non-null.
            if (this.at == other.at && this.key.equals(other.key)) {
               return true;
            }
         }

         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // The hash is key's hash plus 31 times at's hash, which keeps it consistent with equals.
      return this.key.hashCode() + Long.hashCode(this.at) * 31;
   }

   @Override
   public final String toString() {
      return "Occurrence(at=" + this.at + ", key=" + this.key + ")";
   }
}
