/*
 * Holds one URL and compares endpoints by URL equality.
 */
package net.rim.protocol.im.service.msp30.connection;

import java.net.MalformedURLException;
import java.net.URL;

/** 
 * Data structure for holding an HTTP url and retrieving it.
 */
public class UrlEndpoint implements EndpointRequestBase
{
   private final URL url;
    
   public UrlEndpoint( final URL url )
   {
      this.url = url;
   }

   /**
    * Throws MalformedURLException for text that java.net.URL cannot parse.
    */
   public UrlEndpoint( final String url ) throws MalformedURLException
   {
      this(new URL( url ));
   }

   public URL getUrl()
   {
      return url;
   }

   @Override
   public int hashCode()
   {
      // java.net.URL hashCode and equals may resolve the host name, so hashing or comparing
      // endpoints can wait on a name lookup.
      return url.hashCode();
   }

   @Override
   public boolean equals( final Object obj )
   {
      if ( !( obj instanceof UrlEndpoint ) )
      {
         return false;
      }

      return matches((UrlEndpoint) obj ); 
   }
   
   public boolean matches( final UrlEndpoint endpoint )
   {
      return url.equals(endpoint.url);
   }
}
