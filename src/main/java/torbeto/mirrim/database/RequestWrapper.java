/*
 * Wraps a servlet request and keeps its own reference to the wrapped request, next to the one held
 * by the superclass.
 */
package torbeto.mirrim.database;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrapper extends HttpServletRequestWrapper
{
  private byte[] body;
  private HttpServletRequest wrappedRequest;

  public void validate()
    throws ServletException
  {
    try
    {
    }
    catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public RequestWrapper(HttpServletRequest req)
  {
    super(req);
    this.wrappedRequest = req;
  }
}
