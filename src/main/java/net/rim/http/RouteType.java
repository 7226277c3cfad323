/*
 * Names the two kinds of route, target and proxy, as fixed instances. The private constructor
 * prevents other instances from being created outside this class.
 */
package net.rim.http;

public class RouteType
{
   public static RouteType TARGET = new RouteType("TARGET");
   public static RouteType PROXY = new RouteType("PROXY");

   private String _name;

   private RouteType(String name)
   {
      _name = name;
   }

   public String getName()
   {
      return _name;
   }

   @Override
   public String toString()
   {
      return _name;
   }
}
