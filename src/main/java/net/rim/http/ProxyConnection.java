/*
 * Manages one client exchange toward a target URL, optionally through a proxy or an HTTPS tunnel,
 * and holds the pooled connection it runs on. The constructor links a handler chain:
 * ProxyRequestFilter, then an AuthHandler when pipelining is enabled, then ProxyHandler2,
 * RedirectHandler, and finally this object, which passes results to the caller's handler. send
 * queues the exchange with HttpClient2; applyState then acquires or keeps a connection and starts
 * it with the chain head. Responses, errors and cancellation release the connection and call
 * throttleRelease on the client, either at once or, for the BasicResponse branch, when the body
 * transfer ends through ResponseCallback.
 */
package net.rim.http;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import net.rim.auth.AuthHandler;
import net.rim.auth.AuthProvider;
import net.rim.pool.ObjectPool;
import net.rim.pool.PoolException;
import net.rim.transport.InterruptedTransportException;
import net.rim.transport2.TransportException;
import net.rim.utility.buffer2.DataTransfer;

public class ProxyConnection implements ResponseHandler, Handler2
{
   private static char       PORT_SEPARATOR = ':';
   private static String     TUNNEL_PREFIX  = ":tunnel-to:";
   private static String     HTTPS_PROTOCOL = "https";

   // the default client that owns this connection
   HttpClient2 connectionManager;

   /**
    * Every acquisition here uses privatePool. sharedPool only receives connections that recycle
    * returns and that are not private.
    */
   private ObjectPool        privatePool, sharedPool;
   private ProxyRequestFilter  proxyHandler;
   private ProxyHandler2  requestHandler;
   private AuthHandler   tunnelHandler;
   private RedirectHandler    routeHandler;
   private String            connectionKey;
   private URL               targetUrl, proxyUrl;
   private ResponseHandler   downstream;
   boolean                   useProxy, forceNew;
   ProxyListener             listener;
   private AuthProvider      proxyConfig;
   /**
    * Set by applyState and cleared by every release path; ResponseCallback also reads and clears
    * it directly.
    */
   PooledConnection          activeConnection;
   /**
    * Ensures onError reaches the caller's handler at most once per instance.
    */
   AtomicBoolean             errorReported;
   /**
    * Set true once a connection has been released or recycled. isStale falls back to it when no
    * connection is held.
    */
   boolean closed;

   ProxyConnection(URL target, ResponseHandler downstream, ObjectPool privatePool,
         ObjectPool sharedPool, HttpClient2 manager)
   {
      this.targetUrl = target;
      this.connectionManager = manager;
      this.privatePool = privatePool;
      this.sharedPool = sharedPool;

      proxyHandler = new ProxyRequestFilter(this);
      requestHandler = new ProxyHandler2(this);
      routeHandler = new RedirectHandler(this,this.connectionManager.getConfig());
      
      // With pipelining enabled, the AuthHandler sits between the filter and ProxyHandler2;
      // otherwise the filter feeds ProxyHandler2 directly.
      if(this.connectionManager.getConfig().isPipeliningEnabled())
      {
         tunnelHandler = new AuthHandler(this);
         
         proxyHandler.setDownstream(tunnelHandler);
         tunnelHandler.setNext(requestHandler);
      }
      else
         proxyHandler.setDownstream(requestHandler);
      
      requestHandler.setNext(routeHandler);
      routeHandler.setNext(this);
      this.downstream = downstream;
      useProxy = false;
      forceNew = false;
      listener = null;
      errorReported = new AtomicBoolean(false);
   }

   public void configureProxy(boolean useProxy, ProxyListener listener)
   {
      this.useProxy = useProxy;
      this.listener = listener;
   }

   public void setForceNew(boolean forceNew)
   {
      this.forceNew = forceNew;
   }

   public boolean isReady()
   {
      return routeHandler.hasRedirected();
   }

   public void retarget(URL target)
   {
      this.targetUrl = target;
      // The current connection was opened for the old target, so it is destroyed and the next
      // applyState must acquire a new one.
      releaseConnection();
   }

   public URL getTargetUrl()
   {
      return targetUrl;
   }
   
   public void setProxyUrl(URL url)
   {
      proxyUrl = url;
   }

   public URL getProxyUrl()
   {
      return proxyUrl;
   }

   public void setConnectionKey(String key)
   {
      connectionKey = key;
   }

   public String getConnectionKey()
   {
      return connectionKey;
   }

   public AuthProvider getProxyConfig()
   {
      return proxyConfig;
   }

   public ResponseHandler getDownstream()
   {
      return downstream;
   }

   public void setProxyConfig(AuthProvider proxyConfig)
   {
      this.proxyConfig = proxyConfig;
   }

   public boolean hasProxy()
   {
      return proxyUrl != null;
   }

   public boolean isHttpsTunnel()
   {
      return (proxyUrl != null && HTTPS_PROTOCOL.equalsIgnoreCase(targetUrl.getProtocol()));
   }

   public void send()
   {
      try
      {
         connectionManager.enqueue(this);
      }
      catch(InterruptedTransportException e)
      {
         // An interrupted enqueue is reported through the head of the chain, so every stage sees
         // the error.
         proxyHandler.onError(e);
      }
   }


   public void applyState(ConnectionState result)
   {
      try
      {
         // NEW drops the current connection and acquires without reuse. NORMAL acquires with reuse
         // allowed. SAME keeps activeConnection as it is.
         if (result == ConnectionState.NEW)
            releaseConnection();

         if (result == ConnectionState.NEW || result == ConnectionState.NORMAL)
         {
            boolean reuse = (result != ConnectionState.NEW);
            URL url = (hasProxy()) ? proxyUrl : targetUrl;

            // The key names the host actually dialled. Example: proxy host p.local and HTTPS
            // target t.local, with getPort giving 8080 and 443, yield
            // p.local:8080:tunnel-to:t.local:443, so tunnels to different target hosts or ports
            // get different keys.
            String key = url.getHost() + PORT_SEPARATOR + HttpClient2.getPort(url);
            if (isHttpsTunnel())
               key += TUNNEL_PREFIX + targetUrl.getHost() + PORT_SEPARATOR
                     + HttpClient2.getPort(targetUrl);

            ConnectionKey connKey = new ConnectionKey(url, key, reuse, forceNew);
            activeConnection = (PooledConnection) privatePool.acquire(connKey);
            
            // For an HTTPS tunnel over a connection not flagged as proxied,
            // ProxyHandler2.enableProxy is called.
            if(activeConnection.isProxied()== false && isHttpsTunnel())
               requestHandler.enableProxy();
         }

         // A null connection here is reported as an interrupted transport. It can come from SAME
         // with nothing held, or from a pool that returned null.
         if (activeConnection == null)
            proxyHandler.onError(new InterruptedTransportException());
         else
            activeConnection.start(proxyHandler);

      }
      catch (PoolException t)
      {
         // Pool failures are unwrapped so the chain sees the underlying cause.
         proxyHandler.onError(t.getTargetException());
      }
      catch(TransportException e){
    	  proxyHandler.onError(e);
      }
   }

   public void openConnection() throws KeyManagementException, NoSuchAlgorithmException, SSLException, TransportException
   {
      // Called by ResponseCompletion after a 200 answer. The client configures the existing
      // connection for the target, and it is restarted with the chain head.
      connectionManager.configure(targetUrl, activeConnection, forceNew);

      activeConnection.start(proxyHandler);
   }


   public void releaseConnection()
   {
      // Does nothing when no connection is held, so a second call has no effect.
      if (activeConnection != null)
      {
         activeConnection.destroy();
         activeConnection = null;
         closed = true;
      }
   }

   void recycle(PooledConnection activeConnection)
   {
      if (activeConnection != null)
      {
         // Only connections that are still active go back to a pool; inactive ones are dropped
         // without destroy.
         if (activeConnection.isActive())
         {
            if (activeConnection.isPrivate())
               privatePool.release(activeConnection);
            else
               sharedPool.release(activeConnection);
         }
         
         this.activeConnection = null;
         closed = true;
      }
   }

   public void makePrivate()
   {
      if (activeConnection != null)
      {
         activeConnection.setPrivate(true);
      }
   }

   public PooledConnection getActiveConnection()
   {
      return activeConnection;
   }

   @Override
   public void onResponse(HttpResponse2 response) throws IOException,
         KeyManagementException, NoSuchAlgorithmException, TransportException
   {
      // For this branch the connection is released before the caller sees the response, and
      // throttleRelease runs even if the caller throws.
      if(response.isSecure() == false)
      {
         try
         {
            PooledConnection completed = activeConnection;
            response.isKeepAlive();
            // connections are not recycled here; they are always released
            boolean recycle = false;
            if (!recycle)
               releaseConnection();
            
            activeConnection = null;
            closed = true;
            
            this.downstream.onResponse(response);
            
            if (recycle)
               recycle(completed);
         } finally
         {
            connectionManager.throttleRelease(this);
         }
      }
      else
      {
         // Here the response must be a BasicResponse. The connection stays held until its body
         // transfer completes, fails or is cancelled, when ResponseCallback releases it and calls
         // throttleRelease.
         BasicResponse block = (BasicResponse) response;
         block.getBuffer().addListener(new ResponseCallback(this, block));
         downstream.onResponse(response);
      }
   }

   @Override
   public void onRequest(HttpRequest2 request)
         throws IOException, KeyManagementException, NoSuchAlgorithmException,
         TransportException
   {
      downstream.onRequest(request);
   }

   @Override
   public void onError(Throwable cause)
   {
      try
      {
         releaseConnection();
         // releaseConnection and throttleRelease run on every call, but only the first error
         // reaches the caller.
         if (errorReported.compareAndSet(false, true))
            downstream.onError(cause);
      } finally
      {
         connectionManager.throttleRelease(this);
      }
   }

   public void cancel()
   {
      try
      {
         releaseConnection();
      } finally
      {
         connectionManager.throttleRelease(this);
      }
   }

   public void setIdleTimeout(long idleTimeout)
   {
      if (activeConnection != null)
      {
         activeConnection.setIdleTimeout(idleTimeout);
      }
   }

   public void setWriteTimeout(long timeout)
   {
      if (activeConnection != null)
         activeConnection.setWriteTimeout(timeout);
   }

   public static void attachBody(BufferSource source, Task callback, ResponseHandler eHandler)
         throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException
   {
      // Intercepts a message body for a Task. With no body transfer, the callback gets
      // onBody(null) and perform at once. Otherwise a BodyReadTask becomes the sink of the
      // existing transfer and reading resumes. A BasicRequest gets the empty transfer t now, while
      // BodyReadTask later fills t with the captured bytes and hands it to a BasicResponse.
      DataTransfer t = new DataTransfer();
      DataTransfer xfer = source.getBuffer();
      
      if (xfer == null)
      {
         if (callback != null)
         {
            callback.onBody(null);
            callback.perform();
         }
      }
      else
      {
         if(source instanceof BasicRequest)
            source.setBuffer(t);
         
         xfer.setSink(new BodyReadTask(callback, eHandler, t, source));
         xfer.resumeRead();
      }
   }

   /**
    * determine if this connection is closed, disconnected, etc...
    */
   public boolean isStale()
   {
      // While a connection is held, its transport decides. Otherwise the closed flag decides, and
      // it stays false until the first release or recycle.
      if (activeConnection != null)
         return(activeConnection.isStale());

      return closed;
   }

}
