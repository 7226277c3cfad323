package torbeto.mirrim.mir;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 
 * A request wrapper that keeps a reference to the original request.
 * 
 */
public class RequestBodyWrapper extends HttpServletRequestWrapper {
  /* Request body bytes; never assigned in this class. */
  private byte[] body;

  /* The original wrapped request */
  private HttpServletRequest originalRequest;

  /**
   * We preserve the original request for future operations.
   * @param request
   */
  public RequestBodyWrapper(HttpServletRequest request) {
    // The superclass must receive the request first, since getRequest and every delegated call go
    // through it.
    super(request);
    // This field keeps the request given at construction. A later setRequest on the wrapper
    // changes getRequest but not this field.
    originalRequest = request;
  }

  /**
   * Does nothing.
   * 
   * @throws ServletException
   */
  public void prepare() throws ServletException {
  }
}
