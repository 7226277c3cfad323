/*
 * Pairs a name with a vector of values in public fields, also reachable through getters. Both are
 * stored as passed, without copying.
 */
package net.rim.ippp.groupwise;

import java.util.Vector;

public class NamedList
{
   public String name;
   public Vector values;
   
   public NamedList(String name, Vector values)
   {
      this.name = name;
      this.values = values;
   }

   /**
    * @return Returns the values.
    */
   public Vector getValues()
   {
      return values;
   }

   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return name;
   }
}
