/*
 * Orders two Date objects chronologically via Date.compareTo, shared as one lazily created
 * instance from getDefault; other argument types fail the assertion or the cast.
 */
package de.welreren.lib.util;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator {

   private static DateComparator instance;

   private DateComparator() {
      // applying singleton pattern
   }

   public static DateComparator getDefault(){
      if (instance == null){
         instance = new DateComparator();
      }
      return instance;
   }

   @Override
   public int compare(Object o1, Object o2) {
      assert o1 instanceof Date && o2 instanceof Date;
      return ((Date)o1).compareTo((Date)o2);
   }

}
