/*
 * Servlet request wrapper that forwards every call to the given request through
 * HttpServletRequestWrapper, keeps that request in wrappedRequest, and adds a cacheBody method.
 */
package net.rim.web.server.service.push.wrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrapper extends HttpServletRequestWrapper
{
    private HttpServletRequest wrappedRequest;
    private byte[] cachedBody;
    
    public RequestWrapper(HttpServletRequest request)
    {
        super(request);
        
        wrappedRequest = request;
    }
    
    /**
     * Currently does nothing.
     */
    public void cacheBody()
    {
    }
}
