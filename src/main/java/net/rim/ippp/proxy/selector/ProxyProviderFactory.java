package net.rim.ippp.proxy.selector;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Class to retrieve the active provider.
 *
 */
public class ProxyProviderFactory
{
   public static final int MODE_MANUAL = 1;
   public static final int MODE_AUTO = 2;
   /**
    * Any mode other than manual or auto, including unknown values, yields the direct provider.
    */
   private static final int MODE_DIRECT = 3;
   
   private static ProxyProviderFactory INSTANCE = null; 
   
   /**
    * Local static instance accessor.
    *
    * @return the ProxyProviderFactory instance.
    */
   public static synchronized ProxyProviderFactory getInstance()
   {
      if (INSTANCE == null)
      {
         INSTANCE = new ProxyProviderFactory();
      }
      return INSTANCE;
   }

   /**
    * Gets the active proxy provider.
    * 
    * @return the active proxy provider.
    */
   public ProxyProvider getActiveProvider()
   {
      // The mode is read from the properties again on every call.
      int mode = detectMode(); 
      switch (mode)
      {
         case MODE_MANUAL:
            return ManualProxyProvider.getInstance();
         case MODE_AUTO:
            return PacProxyProvider.getInstance();
         case MODE_DIRECT:
         default:
            return DirectProxyProvider.getInstance();
      }
      
   }

   
   /**
    * Returns the proxy provider based on the mode specified.
    * 
    * @param mode the mode of the proxy provider.
    * @return the proxy provider based on the mode specified.
    */
   public ProxyProvider getProvider(int mode)
   {
      switch(mode) 
      {
         case MODE_MANUAL:
            return ManualProxyProvider.getInstance();
         case MODE_AUTO:
            return PacProxyProvider.getInstance();
         case MODE_DIRECT:
         default:
            return DirectProxyProvider.getInstance();
      }
   }

   /**
    * Enables all proxies for all current providers.
    */
   public void enableAll()
   {
      // Both providers are re-enabled whatever the active mode. The direct provider has nothing to
      // enable.
      PacProxyProvider.getInstance().enableAll();
      ManualProxyProvider.getInstance().enableAll();
   }
   
   /**
    * Detects the mode from the proxy properties. 
    * 
    * @return the MODE constant detected.
    */
   private int detectMode()
   {
      RimPublicProperties props = RimPublicProperties.getInstance();
      
      // Proxying disabled overrides auto-config. Auto-config without the native library falls back
      // to direct, not manual.
      if (!props.getBooleanProperty("application.handler.http.proxyEnabled", false))
      {
         return MODE_DIRECT;
      }

      if (props.getBooleanProperty("application.handler.http.proxyAutoConfig", false))
      {
         if (PacProxyProvider.isLibraryLoaded())
         {
            return MODE_AUTO;
         }
         else
         {
            return MODE_DIRECT;
         }
      }
      return MODE_MANUAL;
      
   }


}
