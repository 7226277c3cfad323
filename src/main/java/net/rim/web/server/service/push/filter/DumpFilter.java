/*
 * Servlet filter in the push request path. doFilter wraps each request in RequestWrapper, calls
 * cacheBody, then passes the original request and response down the chain. init and destroy keep
 * no state. dumpRequest prints a request's line, headers and body to standard out.
 */
package net.rim.web.server.service.push.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.server.service.push.wrapper.RequestWrapper;

/**
 * DumpFilter is a filter for push http requests. It holds a helper that dumps a request to standard out.
 * 
 * @see javax.servlet.Filter
 */
public class DumpFilter implements Filter
{
    /**
     * Currently does nothing.
     * 
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig cfg)
    {
    }

    /**
     * Currently does nothing.
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy()
    {
    }

    /**
     * Wraps the request and passes it on down the chain.
     * 
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        // The cast assumes an HTTP request, so any other ServletRequest fails here with
        // ClassCastException before the chain runs.
        RequestWrapper wrapper = new RequestWrapper((HttpServletRequest) req);
        wrapper.cacheBody();
        // The chain receives req, not wrapper, so later filters and the servlet see the request as
        // it arrived.
        chain.doFilter(req, res);
    }

    /**
     * Dumps the contents of the passed in http request to standard out.
     * 
     * @param req The http request to be dumped.
     */
    private void dumpRequest(ServletRequest req)
    {
        // Only the exact protocol string HTTP/1.1 is dumped. HTTP/1.0, or any other value, prints
        // the notice and returns.
        if (!req.getProtocol().equals("HTTP/1.1"))
        {
            System.out.println("Push filter - not a HTTP request!");

            return;
        }
        
        HttpServletRequest request = (HttpServletRequest) req;

        System.out.println("Push filter request dump:");
        
        System.out.println("--------------------REQUEST INFO-----------------");
        System.out.println("Method: " + request.getMethod());
        System.out.println("Request URI: " + request.getRequestURI());
        System.out.println("Protocol: " + request.getProtocol());
        System.out.println("PathInfo: " + request.getPathInfo());
        System.out.println("Remote Address: " + request.getRemoteAddr());

        System.out.println("--------------------HEADERS-----------------");
        
        // getHeaderNames may return null when the container does not allow header access, and the
        // else branch reports that case.
        Enumeration allHeaders = request.getHeaderNames();
        String allValues = null;
        String header = null;
        if (allHeaders != null)
        {
            while (allHeaders.hasMoreElements())
            {
                header = (String) allHeaders.nextElement();
                // getHeader returns only the first value of a repeated header, so each name prints
                // one line with one value.
                allValues = request.getHeader(header);

                System.out.println(header + " = " + allValues);
            }
        }
        else
        {
            System.out.println("Header is empty");
        }
        
        System.out.println("--------------------BODY-----------------");

        try
        {
            // A length of 0, or -1 for unknown, skips the body. The bytes are read from the
            // request's own input stream, so a body dumped this way is consumed and cannot be read
            // from that stream again.
            if(request.getContentLength() > 0)
            {
                byte[] body = ProtocolUtilities.receiveContentLengthBytes(request.getInputStream(),
                                                                          request.getContentLength());
                System.out.write(body, 0, body.length);
                System.out.println();
            }
        }
        catch (IOException e)
        {
            // A read failure ends the dump after printing the exception; it is not rethrown.
            System.out.println("Exception reading the request body:" + e.toString());
            
            return;
        }
    }
}
