/*
 * Sets the maximum horizontal and vertical scroll values on an AccessibilityRecord. Both calls
 * apply only on API level 15 (ICE_CREAM_SANDWICH_MR1) and later. The class also defines equality
 * and hashing by its record field.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public class ap {

   private AccessibilityRecord record;

   /**
    * On older API levels the call is skipped silently, and the record is not changed.
    */
   public static void a(AccessibilityRecord record, int maxScrollX) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
         record.setMaxScrollX(maxScrollX);
      }
   }

   public static void b(AccessibilityRecord record, int maxScrollY) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
         record.setMaxScrollY(maxScrollY);
      }
   }
   @Override
   @Deprecated
   public int hashCode() {
      // A null record hashes to 0; otherwise the record's own hash is used.
      return record == null ? 0 : record.hashCode();
   }

   @Override
   @Deprecated
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      ap other = (ap) obj;
      // Two null records count as equal; otherwise the records' own equals decides.
      if (record == null) {
         if (other.record != null)
            return false;
      } else if (!record.equals(other.record))
         return false;
      return true;
   }
}
