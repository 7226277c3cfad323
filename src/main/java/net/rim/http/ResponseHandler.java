/*
 * Declares a three-call stage contract: onRequest may adjust an outgoing request, onResponse takes
 * the reply, and onError receives a failure instead. The first two may throw I/O, key-management,
 * algorithm or transport exceptions, while onError declares no checked exceptions.
 */
package net.rim.http;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport2.TransportException;

/**
 * A stage of an HTTP exchange: it fills in the request before it is sent, receives the response
 * and is told of a failure. Stages are chained, each handing on to the next.
 */
public interface ResponseHandler
{
   public void onRequest(HttpRequest2 request)
      throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException;

   public void onResponse(HttpResponse2 response)
      throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException;

   public void onError(Throwable cause);
}
