/*
 * Decides for each request whether to act as an HTTP proxy. When the "proxy" feature is on and the
 * Host header names some other host, the request is forwarded internally to "/proxy/" plus the
 * host and URI, for ProxyServlet; otherwise it continues down the chain. Local host names are
 * looked up into static fields shared by all instances and compared as lowercase prefixes of the
 * Host header.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.Features;
import net.rim.shared.SharedLogger;

/**
 * This class is a filter to forward HTTP proxy requests to ProxyServlet.
 * 
 *  
 */
public class ProxyFilter implements Filter {

  // local host information used to recognise requests addressed to this server
  public static InetAddress localHost = null;

  /**
   * Lowercased host name and canonical name of this machine; either may stay null when lookup
   * fails.
   */
  public static String localHostName = null;

  public static String canonicalHostName = null;

  /**
   * Initializes the local host information.
   * 
   * @param config
   * @throws javax.servlet.ServletException
   */
  public void init(FilterConfig config) throws ServletException {
    initLocalHost();
  }

  /**
   * Forwards requests for other hosts to the ProxyServlet when the proxy feature is enabled and
   * passes all other requests down the chain.
   * 
   * @param request
   * @param response
   * @param chain
   * @throws java.io.IOException
   * @throws javax.servlet.ServletException
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws java.io.IOException, javax.servlet.ServletException {

    HttpServletRequest httpRequest = (HttpServletRequest) request;

    HttpServletResponse httpResponse = (HttpServletResponse) response;

    String hostHeader = httpRequest.getHeader("Host");
    // Lowercased to match the lowercased local names; a missing header means the request is never
    // proxied.
    String serverHostname = hostHeader == null ? null : hostHeader.toLowerCase();

    // Requests whose Host header names this server are not proxied.
    initLocalHost();

    // Checks are prefix tests, so a port suffix does not matter: "LocalHost:8080" becomes
    // "localhost:8080" and passes down the chain.
    if ((Features.hasFeature("proxy")) && (serverHostname != null)
        && !serverHostname.startsWith("127.0.0.1") && !serverHostname.startsWith("localhost")
        && (localHostName == null || !serverHostname.startsWith(localHostName))
        && (canonicalHostName == null || !serverHostname.startsWith(canonicalHostName))) {

      SharedLogger.log(4, "Filter to dispatch to the proxy servlet");
      String requestURI = httpRequest.getRequestURI().toString();
      // Host values holding path, query, fragment, parameter or escape characters are rejected
      // with 400 before they can enter the dispatch path.
      if (serverHostname.indexOf('/') >= 0 || serverHostname.indexOf('\\') >= 0 || serverHostname.indexOf("..") >= 0
          || serverHostname.indexOf('?') >= 0 || serverHostname.indexOf('#') >= 0 || serverHostname.indexOf(';') >= 0
          || serverHostname.indexOf('%') >= 0) {
        httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }

      // Forward this request to ProxyServlet
      request.getRequestDispatcher("/proxy/" + serverHostname
          + (requestURI == null ? "" : requestURI)).forward(request, response);
    } else {
      // Not an proxied request! Pass it to the next filter in the chain and
      // the servlet.
      chain.doFilter(httpRequest, httpResponse);
    }
  }

  public void destroy() {

  }

  /**
   * Initializes the local host information once; failures are ignored.
   * 
   * @throws javax.servlet.ServletException
   */
  private void initLocalHost() throws ServletException {
    // A failed lookup leaves localHost null, so it is retried on the next request. Null names do
    // not block proxying.
    try {
      if (localHost == null) {
        localHost = InetAddress.getLocalHost();
        localHostName = localHost.getHostName().toLowerCase();
        canonicalHostName = localHost.getCanonicalHostName().toLowerCase();
      }
    } catch (Exception e) {
      //ignore
    }
  }
}
