/*
 * Response handler for blocking callers. set() stores optional overrides that onRequest copies
 * into the outgoing request, and awaitResponse waits on this object until onResponse or onError
 * records an outcome.
 */
package net.rim.http;

public class ResponseHandler2 implements ResponseHandler {

  private HttpMethod2 version;
  private String requestUri;
  private HttpHeaders headers;
  private byte[] body;

  private HttpResponse2 response;
  private Throwable error;
  private boolean done = false;

  public void set(HttpMethod2 version, String requestUri, HttpHeaders headers, byte[] body) {
    this.version = version;
    this.requestUri = requestUri;
    this.headers = headers;
    this.body = body;
  }

  // blocking

  public synchronized HttpResponse2 awaitResponse() throws ResponseException {
    // If the outcome is already recorded, this returns at once. Otherwise it waits for the notify
    // in onResponse or onError.
    if (!done) {
      try {
        wait();
      } catch (InterruptedException ex) {
        // An interrupt is reported as a ResponseException carrying whatever error is stored, which
        // may be null.
        throw new ResponseException(error);
      }
    }
    if (error != null) {
      throw new ResponseException(error);
    }
    return response;
  }

  @Override
  public void onRequest(HttpRequest2 request) {
    // Each override is applied only when it is non-null, so any field left unset keeps the
    // request's own value.
    if (version != null) {
      request.setVersion(version);
    }
    if (requestUri != null) {
      request.setRequestUri(requestUri);
    }
    if (headers != null) {
      request.setHeaders(headers);
    }
    if (body != null) {
      // HttpMessage.setBody stores the body only when the method has one, but it always updates
      // Content-Length.
      request.setBody(body);
    }
  }

  /**
   * Always returns false.
   */
  public boolean accept(HttpResponse2 response) {
    return false;
  }

  @Override
  public synchronized void onResponse(HttpResponse2 response) {
    done = true;
    this.response = response;
    notify();
  }

  @Override
  public synchronized void onError(Throwable ex) {
    done = true;
    error = ex;
    notify();
  }

}
