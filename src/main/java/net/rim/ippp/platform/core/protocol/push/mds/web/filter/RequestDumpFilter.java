/*
 * Servlet filter that, for each request, builds a RequestWrapper around it, calls its finish
 * method, and then passes the original request and response down the chain. init and destroy do
 * nothing. The private dumpRequest prints an HTTP/1.1 request's method, URI, protocol, path info,
 * remote address, headers and body to standard output.
 */
package net.rim.ippp.platform.core.protocol.push.mds.web.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.rim.ippp.platform.core.protocol.push.mds.web.wrapper.RequestWrapper;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * Filter that wraps each HTTP request before passing it down the chain.
 *
 */
public class RequestDumpFilter implements Filter
{
  /**
   * Creates a new instance of RequestDumpFilter
   */
  public RequestDumpFilter() {}

  /**
   * Not implemented.
   * @param filterConfig
   * @throws javax.servlet.ServletException
   */
  public void init(FilterConfig filterConfig) throws ServletException {}

  /**
   * Not implemented.
   */
  public void destroy() {}

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                        throws IOException, ServletException
  {
    // The cast throws ClassCastException for a request that is not an HttpServletRequest. Later
    // filters get the original request, not this wrapper.
    new RequestWrapper((HttpServletRequest)request).finish();
    chain.doFilter(request,response);
  }

  /**
   * Dumps relevant information from this servlet request to the standard output.
   * @param request
   */
  private void dumpRequest(ServletRequest request)
  {
    // This is an exact string match, so an HTTP/1.0 request is reported as not HTTP and nothing
    // else is printed.
    if(!request.getProtocol().equals("HTTP/1.1"))
    {
      System.out.println("Push filter - not a HTTP request!");
      return;
    }
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    
    System.out.println("Push filter request dump:");
    System.out.println("--------------------REQUEST INFO-----------------");
    System.out.println("Method: " + httpRequest.getMethod());
    System.out.println("Request URI: " + httpRequest.getRequestURI());
    System.out.println("Protocol: " + httpRequest.getProtocol());
    System.out.println("PathInfo: " + httpRequest.getPathInfo());
    System.out.println("Remote Address: " + httpRequest.getRemoteAddr());

    System.out.println("--------------------HEADERS-----------------");

    Enumeration headerNames = httpRequest.getHeaderNames();
    while(headerNames.hasMoreElements())
    {
      String headerName = (String)headerNames.nextElement();
      // getHeader returns only the first value of a header that was sent more than once.
      String header = httpRequest.getHeader(headerName);
      System.out.println(headerName + " = " + header);
    }

    System.out.println("--------------------BODY-----------------");
    // Skipped when the length is 0 or unknown (-1). Reading consumes the input stream, so a later
    // reader of the same request would find the body already taken.
    if (httpRequest.getContentLength() > 0)
    {
      try
      {
      byte [] body = ProtocolUtilities.receiveContentLengthBytes(httpRequest.getInputStream(), httpRequest.getContentLength());
      System.out.write(body, 0, body.length);
      System.out.println();
      }
      catch (IOException e)
      {
        // A read failure prints the exception and ends the dump without rethrowing it.
        System.out.println("Exception reading the request body:"+ e.toString());
      }
    }

  }

}
