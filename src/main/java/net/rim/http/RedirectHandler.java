/*
 * Sits in the response handler chain and replays the last request when a redirect or a retryable
 * failure occurs. onRequest either rebuilds the request from lastRequest or passes a fresh one on
 * and records it; onResponse marks a redirect for 301, 302 or 307 on GET or HEAD when the
 * connection uses a proxy, and onError marks a failure retryable and restarts the connection in
 * state NEW while the retry count stays below the effective retries. reset clears the flags and
 * counters whenever a response or error is passed on.
 */
package net.rim.http;

import java.io.IOException;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport.ConnectionFailure;
import net.rim.transport.TransportFailure;
import net.rim.transport2.TransportException;

/**
* The RedirectHandler reissues a request when it receives a redirect.
*/
public class RedirectHandler implements ResponseHandler, Handler2 {

   ResponseHandler    next;
   private HttpRequest2 lastRequest;
   private boolean      redirecting;
   int           redirectCount;
   private boolean      retryable;
   private int          retryCount;
   ProxyConnection   connection;
   ExchangeSettings  settings;

   public RedirectHandler(final ProxyConnection fConnection, final ExchangeSettings fSettings) {
      connection = fConnection;
      settings = fSettings;

      redirectCount = 0;
      retryCount = 0;
   }

   public void setNext(final ResponseHandler fNext) {
      next = fNext;
   }

   @Override
   public void onRequest(final HttpRequest2 fRequest) throws IOException, KeyManagementException,
      NoSuchAlgorithmException, TransportException {
      // On a redirect the last request is copied but the host and URI already set on fRequest are
      // kept.
      if (redirecting) {
         final String host = fRequest.getHost();
         final String uri = fRequest.getRequestUri();
         fRequest.copyFrom(lastRequest);
         fRequest.setHost(host);
         fRequest.setRequestUri(uri);
         redirecting = false;
      }
      else if (retryable) {
         fRequest.copyFrom(lastRequest);
         retryable = false;
      }
      else {
         // Only requests that are not replays reach the next handler and become lastRequest.
         next.onRequest(fRequest);
         lastRequest = fRequest;
      }
   }

   @Override
   public void onResponse(final HttpResponse2 fResponse) throws IOException,
      KeyManagementException, NoSuchAlgorithmException, TransportException {

      final int code = fResponse.getStatusCode();
      final String loc = fResponse.getLocation();
      final HttpMethod2 method = fResponse.getVersion();
      redirecting =
         (code == 301 || code == 302 || code == 307) && (method == HttpMethod2.HEAD || method == HttpMethod2.GET)
            && connection.useProxy;

      if (redirecting) {
         final Task redirector = new RedirectTask(this, loc, fResponse);
         if (fResponse instanceof BasicResponse) {
            // For a BasicResponse the task is handed to ProxyConnection.attachBody; other
            // responses run it at once.
            ProxyConnection.attachBody((BasicResponse)fResponse, redirector, this);
         }
         else {
            redirector.perform();
         }
      }
      else {
         reset();
         next.onResponse(fResponse);
      }
   }

   @Override
   public void onError(final Throwable fx) {

      // Only the exact IOException class counts, not its subclasses, plus the three listed types.
      retryable =
            IOException.class.equals(fx.getClass())
               || fx instanceof TransportFailure
               || fx instanceof ConnectException
               || fx instanceof ConnectionFailure;

      // With effective retries 1 the first retryable error restarts the connection and the second
      // goes to next; with retries disabled the limit is 0, so none restart.
      if (retryable && retryCount < settings.getEffectiveRetries()) {
         ++retryCount;
         connection.applyState(ConnectionState.NEW);
      }
      else {
         reset();
         next.onError(fx);
      }
   }

   final void reset() {
      retryable = false;
      redirecting = false;
      retryCount = 0;
      redirectCount = 0;
   }

   public boolean hasRedirected() {
      return redirectCount > 0;
   }
}
