/*
 * Servlet filter that wraps each request in a WAPRequestWrapper and calls mapRequest on it, then
 * hands the request and response on down the chain. init and destroy keep no state, so one
 * instance can serve every request at the same time. A private helper prints a request's method,
 * URI, protocol, path info, remote address, headers and body to standard output.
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
import net.rim.web.server.service.push.wap.WAPRequestWrapper;

/**
 * PushFilter maps each push request through a WAPRequestWrapper before passing it down the filter chain.
 *  
 */
public class PushFilter implements Filter
{
    public void init(FilterConfig config) throws ServletException
    {
        // we dont do anything here really
    }
    
    public void destroy()
    {
        // we dont do anything here really
    }
    
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        // The cast needs an HttpServletRequest; any other request type throws ClassCastException
        // here, before the chain runs.
        WAPRequestWrapper waprequest = new WAPRequestWrapper((HttpServletRequest) req); 
        waprequest.mapRequest();
        chain.doFilter(req,res);
    }
    
    
    private void dumpRequest(ServletRequest request)
    {
        // Only a protocol that is exactly "HTTP/1.1" is dumped; for example, "HTTP/1.0" prints
        // just the notice and returns.
        if (!request.getProtocol().equals("HTTP/1.1")) 
         {
             System.out.println("Push filter - not a HTTP request!");
             return;
         }
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        System.out.println("Push filter request dump:");
        System.out.println("--------------------REQUEST INFO-----------------");
        System.out.println("Method: "+ httpRequest.getMethod());
        System.out.println("Request URI: "+httpRequest.getRequestURI());
        System.out.println("Protocol: "+ httpRequest.getProtocol());
        System.out.println("PathInfo: "+ httpRequest.getPathInfo());
        System.out.println("Remote Address: "+ httpRequest.getRemoteAddr()); 
        System.out.println("--------------------HEADERS-----------------");
        for(Enumeration e = httpRequest.getHeaderNames(); e.hasMoreElements();)
        {
            String name = (String)e.nextElement();
            String value = httpRequest.getHeader(name);
            System.out.println(name+" = "+value);
        }
        System.out.println("--------------------BODY-----------------");
        // The body is read from the request's input stream only when Content-Length is positive,
        // so a body of unknown length (-1) is not printed.
        if (httpRequest.getContentLength()> 0)
        {
            try {
                byte[] data = ProtocolUtilities.receiveContentLengthBytes(httpRequest.getInputStream(),httpRequest.getContentLength());
                System.out.write(data,0,data.length);
                System.out.println();
            }
            catch (IOException e1) 
            {
                // A failed body read is printed to standard output, and the dump still ends
                // normally.
                System.out.println("Exception reading the request body:"+e1.toString());
            }
        }
    }
    
}
