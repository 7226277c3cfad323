/*
 * Forwards requests whose Host header names another machine to the proxy servlet under
 * "/proxy/<host><uri>", and passes requests for this machine down the filter chain. The local
 * host's names are looked up into static fields, and the lookup is retried on each request until
 * it succeeds. Requests pass straight through when the "proxy" feature is off or the Host header
 * is missing.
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
import net.rim.shared.service.log.LogService;

public class ProxyFilter
    implements Filter
{

    public ProxyFilter()
    {
    }

    public void init(FilterConfig _filterConfig)
    {
        initLocalHost();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse resp = (HttpServletResponse)response;
        String host = req.getHeader("Host");
        if(host != null)
            host = host.toLowerCase();
        initLocalHost();
        // Matches are prefix tests on the lowercased Host value, so "localhost:8080" counts as
        // local.
        if(!Features.hasFeature("proxy") || host == null || host.startsWith("127.0.0.1") || host.startsWith("localhost") || (hostName != null && host.startsWith(hostName)) || (canonicalHostName != null && host.startsWith(canonicalHostName)))
            chain.doFilter(req, resp);
        else
        {
            SharedLogger.log(LogService.LEVEL_DEBUG, "Filter to dispatch to the proxy servlet");
            String uri = req.getRequestURI().toString();
            // The host becomes part of the forwarded path, so values with path, query, fragment,
            // parameter or escape characters or ".." get 400 instead.
            if(host.indexOf('/') >= 0 || host.indexOf('\\') >= 0 || host.indexOf("..") >= 0 || host.indexOf('?') >= 0
                    || host.indexOf('#') >= 0 || host.indexOf(';') >= 0 || host.indexOf('%') >= 0)
            {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            request.getRequestDispatcher("/proxy/" + host + (uri != null ? uri : "")).forward(request, response);
        }
    }

    public void destroy()
    {
    }

    /**
     * Looks up only while localAddress is null; a failed lookup leaves the fields null and the
     * next request tries again.
     */
    private void initLocalHost()
    {
        try
        {
            if(ProxyFilter.localAddress == null)
            {
                localAddress = InetAddress.getLocalHost();
                hostName = localAddress.getHostName().toLowerCase();
                canonicalHostName = localAddress.getCanonicalHostName().toLowerCase();
            }
        }
        catch(Exception e) { }
    }

    static InetAddress localAddress = null;
    static String hostName = null;
    static String canonicalHostName = null;
}
