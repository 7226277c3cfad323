/*
 * Wraps a socket connection as a pooled object, carrying the pool key, the exchange handler chain
 * and routing flags such as proxied and private. ProxyConnection acquires it from a pool, calls
 * start to plug in a response handler and resume I/O, and later destroys it or returns it to the
 * private or shared pool according to isPrivate. Timeouts, activity and staleness are delegated to
 * the socket connection.
 */
package net.rim.http;

import net.rim.pool.PooledObject;
import net.rim.transport.SocketConnection2;
import net.rim.transport2.TransportException;

public class PooledConnection implements PooledObject
{
   // ---------- instance variables ----------
   private final SocketConnection2      transport;
   /**
    * Must be set before start, which forwards the response handler to it.
    */
   private Exchange         handlerChain;
   private String                    host;
   private String                    path;
   private String                    key;
   private boolean                   proxied;
   private boolean                   privateConnection;
   private String                    authorization;
   private String                    proxyAuthorization;

   // ---------- constructor ----------
   public PooledConnection(SocketConnection2 transport)
   {
      this.transport = transport;
      proxied = false;
      privateConnection = false;
   }

   // ---------- accessors ----------
   public SocketConnection2 getTransport()
   {
      return transport;
   }

   public void setHandlerChain(Exchange handlerChain)
   {
      this.handlerChain = handlerChain;
   }

   public void setHost(String host)
   {
      this.host = host;
   }

   public void setPath(String path)
   {
      this.path = path;
   }

   public String getHost()
   {
      return host;
   }

   public String getPath()
   {
      return path;
   }

   public void start(ResponseHandler downstream) throws TransportException
   {
      handlerChain.setNextHandler(downstream);
      // The handler is installed before the transport resumes, so data read after resuming reaches
      // it.
      transport.resume();
   }

   // ---------- PooledObject implementation ----------
   @Override
   public String getKey()
   {
      return key;
   }

   @Override
   public void setKey(String key)
   {
      this.key = key;
   }
   
   @Override
   public boolean isActive()
   {
      return transport.isActive();
   }

   @Override
   public void destroy()
   {
      // With a null transport, destroy does nothing.
      if (transport != null)
         transport.destroy();
   }

   /**
    * @return the Authorization header last accepted on this connection, if any
    */
   public String getAuthorization()
   {
      return authorization;
   }

   public String getProxyAuthorization()
   {
      return proxyAuthorization;
   }

   /**
    * Forgets the cached Authorization header if it is the one given.
    */
   public void removeAuthorization(String header)
   {
      // Clears the cached value only when the given header matches it exactly. A null argument
      // never clears it, and a header that has since been replaced is kept.
      if (header != null && header.equals(authorization))
         authorization = null;
   }

   public void removeProxyAuthorization(String header)
   {
      if (header != null && header.equals(proxyAuthorization))
         proxyAuthorization = null;
   }

   public void setProxied(boolean proxied)
   {
      this.proxied = proxied;
   }

   public boolean isProxied()
   {
      return proxied;
   }
   
   public boolean isPrivate()
   {
      return privateConnection;
   }

   public void setPrivate(boolean privateConnection)
   {
      this.privateConnection = privateConnection;
   }
   
   public void setIdleTimeout(long idleTimeout)
   {
      // The idle timeout is applied as the socket's read timeout.
      if (transport != null)
         transport.setReadTimeout(idleTimeout);
   }

   public void setWriteTimeout(long timeout)
   {
      if (transport != null)
         transport.setWriteTimeout(timeout);
   }

   /**
    * determine if this connection is stale
    */
   public boolean isStale()
   {
      // With no transport, the connection is reported as not stale.
      if (transport != null)
         return transport.isStale();
      
      return false;
   }
}
