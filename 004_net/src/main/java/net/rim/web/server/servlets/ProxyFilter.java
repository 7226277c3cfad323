/*
 * Intercepts every request and sends those aimed at a remote virtual site to the proxy servlet.
 * When the "proxy" feature is on and the lowercased Host header does not begin with a loopback or
 * local host name, the request is forwarded to "/proxy/<host><uri>". Every other request continues
 * down the filter chain. The local names are resolved once into static fields shared by all
 * instances; init and each doFilter call try the lookup until it succeeds.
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
 * If the virtual site set to the arrival site then this filter 
 * will first be triggered and intercepts requests to all of the 
 * defined virtual sites (i.e. intranet share names) It has logic
 * to determine whether the call should be redirected to the
 * ProxyServlet or be dealt with directly.
 *
 *          <filter>
 *            <filter-name>ProxyFilter</filter-name>
 *            <filter-class>net.rim.web.server.servlets.ProxyFilter</filter-class>
 *          </filter>
 *          <filter-mapping>
 *          <filter-name>ProxyFilter</filter-name>
 *            <url-pattern>/*</url-pattern>
 *          </filter-mapping>
 *
 */
public class ProxyFilter implements Filter {
  /**
   * Static cache of the local machine's address and lowercased names. These stay null until
   * resolveLocalHost succeeds, and a null name simply skips its own check in doFilter.
   */
  static InetAddress localHost = null;
  static String localHostName = null;
  static String canonicalHostName = null;
  
  /**
   * initialize the filter
   */
  public void init (FilterConfig filterConfig) throws ServletException {
    resolveLocalHost();
  }
    
  
  /**
   * perform the filter handling
   */
  public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain) 
      throws IOException, ServletException {
    
    // cast params to actual types
    HttpServletRequest hsr = (HttpServletRequest)request;
    HttpServletResponse hsresponse = (HttpServletResponse)response;
    
    String host_header = hsr.getHeader("Host");
    if(host_header != null) {
      // Lowercased so that the prefix checks below match the lowercased cached host names.
      host_header = host_header.toLowerCase();
    }
    String local_host_header = "127.0.0.1";
    
    // resolve and build the local host cache, if not done already
    resolveLocalHost();
    
    if(Features.hasFeature("proxy") && host_header != null
       && !host_header.startsWith(local_host_header)
       && !host_header.startsWith("localhost")
       && (localHostName == null || !host_header.startsWith(localHostName))
       && (canonicalHostName == null || !host_header.startsWith(canonicalHostName))) {
      SharedLogger.log(4, "Filter to dispatch to the proxy servlet");
      // redirect to use the virtual site support
      String requestURI = hsr.getRequestURI().toString();
      // A Host value holding path separators, "..", query, fragment, parameter or percent-escape
      // characters could change the forwarded path, so it is rejected with 400 before dispatch.
      if(host_header.indexOf('/') >= 0 || host_header.indexOf('\\') >= 0 || host_header.indexOf("..") >= 0 || host_header.indexOf('?') >= 0
         || host_header.indexOf('#') >= 0 || host_header.indexOf(';') >= 0 || host_header.indexOf('%') >= 0) {
        hsresponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }
      
      // With Host "intranet:80" and URI "/docs/a.html", the forward target becomes
      // "/proxy/intranet:80/docs/a.html".
      request.getRequestDispatcher("/proxy/" + host_header + (requestURI != null ? requestURI : "")).forward(request, response);
      
    } else {
      // redirect to the requested site
      chain.doFilter(hsr, hsresponse);
    }
  }

  public void destroy () {
  }
 
  /**
   * Only looks up the names while localHost is null. A failed lookup leaves the fields null, so
   * the next call tries again.
   */
  private void resolveLocalHost() 
  throws ServletException {
    // determine and cache the local hosts name and canonical name for the virtual site support
    try {
      if(localHost == null) {
        localHost = InetAddress.getLocalHost();
        localHostName = localHost.getHostName().toLowerCase();
        canonicalHostName = localHost.getCanonicalHostName().toLowerCase();
      }
    } catch(Exception e) {
      // leave them as null
    }
  }
}
