/*
 * Task run once a response body has been read. It leaves ProxyHandler2's proxy mode and decides
 * how the exchange continues.
 */
package net.rim.http;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport2.TransportException;

/**
 * check to see whether this response marks the success of the tunnel
 *
 */
class ResponseCompletion implements Task
{
   final HttpResponse2    response;
   final ProxyHandler2 connectionHandler;

   ResponseCompletion(ProxyHandler2 ch, HttpResponse2 r)
   {
      connectionHandler = ch;
      response = r;

   }

   @Override
   public void onBody(byte[] fragment)
   {
   }

   @Override
   public void perform() throws IOException, KeyManagementException,
         NoSuchAlgorithmException, TransportException
   {
      connectionHandler.proxyEnabled = false;

      // A 200 reopens the same connection for the target. Any other status releases the connection
      // and passes the response to the next handler.
      if (response.getStatusCode() == 200)
         connectionHandler.connection.openConnection();
      else
      {
         connectionHandler.connection.releaseConnection();
         connectionHandler.next.onResponse(response);
      }
   }

}
