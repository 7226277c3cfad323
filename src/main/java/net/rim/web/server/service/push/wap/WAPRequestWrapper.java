/*
 * Wraps an HttpServletRequest, which the superclass forwards every call to, and keeps its own
 * reference to it; PushFilter makes one per request and calls mapRequest before the chain runs.
 */
package net.rim.web.server.service.push.wap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WAPRequestWrapper  extends HttpServletRequestWrapper
{
    private byte[] newContent; //WAP Specific Content
    private HttpServletRequest request;
    
    public void mapRequest() throws ServletException
    {
        //do nothing here
    }
    public WAPRequestWrapper(HttpServletRequest request)
    {
        super(request);
        this.request=request;
    }
}
