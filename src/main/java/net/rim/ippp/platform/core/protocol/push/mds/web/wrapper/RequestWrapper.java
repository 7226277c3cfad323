package net.rim.ippp.platform.core.protocol.push.mds.web.wrapper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper that keeps a reference to the original HTTP request.
 *
 */

public class RequestWrapper extends HttpServletRequestWrapper
{
  private HttpServletRequest originalRequest;
  private byte[] buffer;

  public void finish() throws ServletException
  {
  }

  /**
   * The request is held twice: by the superclass, which delegates every call to it, and in
   * originalRequest.
   */
  public RequestWrapper(HttpServletRequest request)
  {
    super(request);
    originalRequest = request;

  }
}
