/*
 * Wraps an HttpServletRequest and keeps a second reference to it in a private field. validate runs
 * no checks and returns without throwing.
 */
package torbeto.mirrim.gateway;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper.
 */
public class RequestWrapper extends HttpServletRequestWrapper {

  private HttpServletRequest request;
  private byte[] bodyBytes;

  public RequestWrapper(HttpServletRequest request) {
    super(request);
    this.request = request;
  }

  public void validate() throws ServletException {
    try {
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
}
