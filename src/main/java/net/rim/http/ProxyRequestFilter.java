/*
 * First stage of a ProxyConnection's handler chain. It rewrites each outgoing request's Host
 * header and request URI for the connection's target and route, then passes requests, responses
 * and errors unchanged to the next stage.
 */
package net.rim.http;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.transport2.TransportException;

public class ProxyRequestFilter implements ResponseHandler, Handler2
{
   // ---------- instance variables ----------
   private ResponseHandler  downstream;
   private ProxyConnection  connection;

   // ---------- constructor ----------
   public ProxyRequestFilter(ProxyConnection connection)
   {
      this.connection = connection;
   }

   // ---------- handler chain ----------
   public void setDownstream(ResponseHandler downstream)
   {
      this.downstream = downstream;
   }

   @Override
   public void onRequest(HttpRequest2 request)
         throws IOException, KeyManagementException, NoSuchAlgorithmException,
         TransportException
   {
      request.setHost(getRequestedHost());
      String uri = null;
      boolean isAbsoluteUri = false;
      URL url = connection.getTargetUrl();

      //if there is a proxy
      //   and the connection is NOT using a tunnel OR
      //   (application.handler.https.absolutedUrl is true AND the connection is using a tunnel)
      //   then use the absoluteUrl for the request
      if (connection.hasProxy()
         && (!connection.isHttpsTunnel() || (useAbsoluteUrl() && connection.isHttpsTunnel())))
      {
         uri = url.toString();
         isAbsoluteUri = true;
      }

      //otherwise, use the relative url for the request
      if (!isAbsoluteUri)
      {
         // getFile keeps path and query, so the same target sent directly, or through a tunnel
         // without the property set, gives /a?b=1. An empty path becomes /.
         uri = url.getFile();
         if (uri == null || uri.length() == 0)
            uri = "/";
      }

      request.setRequestUri(uri);
      downstream.onRequest(request);
   }

   @Override
   public void onResponse(HttpResponse2 response)
         throws IOException, KeyManagementException, NoSuchAlgorithmException,
         TransportException
   {
      downstream.onResponse(response);
   }

   @Override
   public void onError(Throwable error)
   {
      downstream.onError(error);
   }

   private boolean useAbsoluteUrl()
   {
      // Read on each request, defaulting to false when the property is absent.
      return RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.https.absolutedUrl", false);
   }

   private String getRequestedHost()
   {
      StringBuilder builder = new StringBuilder();
      URL url = connection.getTargetUrl();
      builder.append(url.getHost());

      if (url.getPort() != -1)
      {
         builder.append(':');
         builder.append(url.getPort());
      }

      return builder.toString();
   }
}
