/*
 * Holds the service, options and properties tables, and ready and enabled flags for the fslayer in
 * static fields, so every caller shares one set of values. Each setter replaces the stored
 * reference or flag. Nothing here synchronizes access or checks that a value was set, so each
 * getter returns null or false until its matching setter has run.
 */
package net.rim.protocol.fslayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class FsLayerContext
{
   private static Service service;
   private static Hashtable options;
   private static Hashtable properties;
   /**
    * ready and enabled are stored separately, and setting one never changes the other.
    */
   private static boolean ready;
   private static boolean enabled;

   public static Hashtable getOptions()
      throws IllegalArgumentException
   {
      return options;
   }

   public static Hashtable getProperties() throws IllegalArgumentException
   {
      return properties;
   }

   public static Service getService() throws IllegalArgumentException
   {
      return service;
   }

   public static boolean isReady() throws IllegalArgumentException
   {
      return ready;
   }

   public static boolean isEnabled() throws IllegalArgumentException
   {
      return enabled;
   }

   public static void setOptions(Hashtable options)
      throws IllegalArgumentException, NullPointerException
   {
      FsLayerContext.options = options;
   }

   public static void setProperties(Hashtable properties)
      throws IllegalArgumentException, NullPointerException
   {
      FsLayerContext.properties = properties;
   }

   public static void setReady(boolean ready)
      throws IllegalArgumentException, NullPointerException
   {
      FsLayerContext.ready = ready;
   }

   public static void setEnabled(boolean enabled)
      throws IllegalArgumentException, NullPointerException
   {
      FsLayerContext.enabled = enabled;
   }

   public static void setService(Service service)
      throws IllegalArgumentException, NullPointerException
   {
      FsLayerContext.service = service;
   }
}
