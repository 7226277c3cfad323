/*
 * Holds a host and port pair whose host may be null; equality and hashing both use the host and
 * the port.
 */
package net.rim.protocol.im.service.msp30.connection;

/** 
 * Data structure for holding a host/port pair and retrieving it.
 */
public class HostEndpoint implements EndpointRequestBase
{
   private final String host;

   private final int port;

   public HostEndpoint( final int port )
   {
      this(null, port);
   }
   
   public HostEndpoint( final String host, final int port )
   {
      this.host = host;
      this.port = port;
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   @Override
   public int hashCode()
   {
      // For a null host and port 443 the hash is 0 * 10000 + 443 = 443; endpoints that match
      // always produce the same hash.
      return ( host != null ? host.hashCode() : 0 ) * 10000 + port;
   }

   @Override
   public boolean equals( final Object obj )
   {
      if ( !( obj instanceof HostEndpoint ) )
      {
         return false;
      }

      return matches( (HostEndpoint) obj );
   }
   
   public boolean matches( HostEndpoint endpoint )
   {
      // A null host matches only another null host, and the ports must also be equal.
      return ( host != null ? host.equals(endpoint.host) : endpoint.host == null ) && port == endpoint.port;
   }
}
