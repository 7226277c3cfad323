/*
 * Wraps each incoming request in a PushRequestWrapper, runs the wrapper's process step, and then
 * passes the request on down the filter chain. Init and destroy keep no state, so one instance can
 * serve any number of requests. A private helper can print the request line, the headers and the
 * raw body to standard output.
 */
package net.rim.ippp.app.core.protocol.mds.handlers.push.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.rim.ippp.app.core.protocol.mds.handlers.push.request.PushRequestWrapper;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 *  This filter performs server-side processing for "pushed" requests 
 *
 */
public class PushFilter implements Filter
{

    /*
     *  Default Constructor
     */
    public PushFilter()
    {
    }


    /* (non-Javadoc)
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {

    }


    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy()
    {

    }


    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        // The cast assumes an HTTP request. Any other ServletRequest fails here with a
        // ClassCastException before the chain runs. process() can also throw ServletException,
        // which stops the chain.
        PushRequestWrapper wrapper = new PushRequestWrapper((HttpServletRequest) request);
        wrapper.process();

        // The chain gets the original request and not the wrapper, so nothing the wrapper
        // overrides is seen by later filters or the servlet.
        chain.doFilter(request, response);
    }


    /**
     *  dumps the HTTP request
     * @param request
     */
    private void dumpRequest(ServletRequest request)
    {
        // check if HTTP
        if (!request.getProtocol().equals("HTTP/1.1"))
        {
            // Only the exact string "HTTP/1.1" passes this check, so an HTTP/1.0 request also ends
            // up here and prints nothing more.
            System.out.println("Push filter - not a HTTP request!");
            return;
        }

        // dump request
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        System.out.println("Push filter request dump:");
        System.out.println("--------------------REQUEST INFO-----------------");
        System.out.println("Method: " + httpRequest.getMethod());
        System.out.println("Request URI: " + httpRequest.getRequestURI());
        System.out.println("Protocol: " + httpRequest.getProtocol());
        System.out.println("PathInfo: " + httpRequest.getPathInfo());
        System.out.println("Remote Address: " + httpRequest.getRemoteAddr());

        // headers
        System.out.println("--------------------HEADERS-----------------");
        // get header names
        Enumeration hEnum = httpRequest.getHeaderNames();
        while (hEnum.hasMoreElements())
        {
            final String headerName = (String) hEnum.nextElement();
            // getHeader returns only the first value of a repeated header, so extra values of the
            // same name are not printed.
            final String header = httpRequest.getHeader(headerName);
            System.out.println(headerName + " = " + header);
        }

        // body
        System.out.println("--------------------BODY-----------------");
        // getContentLength returns -1 when the length is unknown, so chunked or unlabelled bodies
        // are skipped, as are empty ones.
        if (httpRequest.getContentLength() > 0)
        {
            try
            {
                // read stream - can only be done once!!!!
                byte[] requestData = ProtocolUtilities.receiveContentLengthBytes(httpRequest.getInputStream(), httpRequest
                        .getContentLength());
                // The bytes are written raw with no charset decoding, and println then ends the
                // line.
                System.out.write(requestData, 0, requestData.length);
                System.out.println();
            }
            catch (IOException ioe)
            {
                // Read errors are printed and swallowed, so the dump never throws. The stream may
                // still be partly consumed afterwards.
                System.out.println("Exception reading the request body:" + ioe.toString());
            }
        }

    }

}
