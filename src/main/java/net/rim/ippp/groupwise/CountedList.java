/*
 * Pairs a count with a vector of items in public fields. The count is stored as given and is not
 * checked against items.size().
 */
package net.rim.ippp.groupwise;

import java.util.Vector;

public class CountedList
{
   public int count;
   public Vector items;
   
   public CountedList(int count, Vector items)
   {
      this.count = count;
      this.items = items;
   }

   /**
    * @return Returns the count.
    */
   public int getCount()
   {
      return count;
   }

   /**
    * @return Returns the items.
    */
   public Vector getItems()
   {
      return items;
   }
}
