/*
 * Compares Long values and ILong wrappers by their numeric value, through one lazily created
 * instance from getDefault.
 */
package de.welreren.lib.util;

import de.welreren.lib.util.valueranges.ILong;

import java.util.Comparator;

public class LongComparator implements Comparator<Object> {
   private static LongComparator instance;

   private LongComparator() {
      // the Singleton-Pattern is used
   }

   public static LongComparator getDefault() {
      if (instance == null) {
         instance = new LongComparator();
      }
      return instance;
   }

   @Override
   public int compare(final Object o1, final Object o2) {
      assert o1 != null : "o1 must not be null"; //$NON-NLS-1$
      assert o2 != null : "o2 must not be null"; //$NON-NLS-1$
      assert o1 instanceof ILong || o1 instanceof Long;
      assert o2 instanceof ILong || o2 instanceof Long;

      // ILong arguments are unwrapped through getValue, which may yield null; null values sort
      // before any number and equal each other.
      final Long l1 = o1 instanceof ILong ? ((ILong) o1).getValue() : (Long) o1;
      final Long l2 = o2 instanceof ILong ? ((ILong) o2).getValue() : (Long) o2;

      if (l1 == null && l2 == null) {
         return 0;
      } else if (l1 == null) {
         return -1;
      } else if (l2 == null) {
         return 1;
      }
      return compare(l1.longValue(), l2.longValue());
   }

   /**
    * Returns -1, 0 or 1; for example compare(3, 7) gives -1 and compare(7, 3) gives 1.
    */
   public int compare(final long l1, final long l2) {

      if (l1 < l2) {
         return -1;
      } else if (l1 == l2) {
         return 0;
      } else {
         return 1;
      }
   }

}
