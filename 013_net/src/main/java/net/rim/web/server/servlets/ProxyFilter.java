/*
 * Decides, for every request, whether it is meant for this server or should be proxied. It does
 * this by comparing the lower-cased Host header with loopback names and the cached names of the
 * local machine. Requests for this server, and all requests when the "proxy" feature is off,
 * continue down the filter chain unchanged. Other requests are forwarded internally to
 * "/proxy/<host><uri>", after hosts containing path, query, fragment, escape or traversal
 * characters are rejected with 400. The local names are kept in static fields shared by all
 * instances, filled once by initLocalHostNames.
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
 *  Filter that dispatches to the real proxy servlet.
 *
 */
public class ProxyFilter implements Filter
{
    /**
     * Non-null only after getLocalHost succeeded, and it is used as the "already initialised"
     * marker for the two names below.
     */
    static InetAddress addr = null;

    static String localhost = null;

    static String localhost2 = null;

    public ProxyFilter()
    {
        // Nothing to do.
    }

    /* @see javax.servlet.Filter#init(javax.servlet.FilterConfig) */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        // Cache local host address and names
        initLocalHostNames();
    }

    /* @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain) */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        String targetHost = req.getHeader("Host");
        if(targetHost != null)
        {
            targetHost = targetHost.toLowerCase();
        }
        // just in case, this will no-op if already initialized
        initLocalHostNames();
        // The checks use prefixes, so "localhost:8080" counts as local, but so would any host that
        // merely begins with a local name, such as "localhostx.example". A request with no Host
        // header is also served locally.
        if(!Features.hasFeature("proxy") || targetHost == null || targetHost.startsWith("127.0.0.1") || targetHost.startsWith("localhost") || (localhost != null && targetHost.startsWith(localhost))
                || (localhost2 != null && targetHost.startsWith(localhost2)))
        {
            filterChain.doFilter(req, resp);
        }
        else
        {
            SharedLogger.log(4, "Filter to dispatch to the proxy servlet");
            // A null URI is not expected from the container, but the check keeps the concatenation
            // below from producing the text "null".
            String uri = req.getRequestURI().toString();
            if(uri == null)
            {
                uri = "";
            }
            // These characters are refused because the host is spliced into a dispatcher path.
            // Without this check, a host such as "a/../admin" or "a?x" could change which resource
            // the forward below reaches.
            if(targetHost.indexOf('/') >= 0 || targetHost.indexOf('\\') >= 0 || targetHost.indexOf("..") >= 0 || targetHost.indexOf('?') >= 0
                    || targetHost.indexOf('#') >= 0 || targetHost.indexOf(';') >= 0 || targetHost.indexOf('%') >= 0)
            {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // For example, Host "Example.com:8080" with URI "/a/b" is forwarded to
            // "/proxy/example.com:8080/a/b".
            servletRequest.getRequestDispatcher("/proxy/" + targetHost + uri).forward(servletRequest, servletResponse);
        }
    }

    /* @see javax.servlet.Filter#destroy() */
    public void destroy()
    {
    // Nothing to do.
    }

    /**
     * Cache local hostnames
     */
    private void initLocalHostNames() throws ServletException
    {
        // Called both from init and on every request, so a failed lookup at start-up is retried
        // each time until it succeeds.
        try
        {
            if(addr == null)
            {
                // Once this succeeds, the names are filled in, and later calls do nothing.
                addr = InetAddress.getLocalHost();
                localhost = addr.getHostName().toLowerCase();
                localhost2 = addr.getCanonicalHostName().toLowerCase();
            }
        }
        catch(Exception e)
        {
            // Ignore; the names stay unset.
        }
    }
}
