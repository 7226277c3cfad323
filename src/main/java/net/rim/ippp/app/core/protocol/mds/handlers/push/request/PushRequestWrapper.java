package net.rim.ippp.app.core.protocol.mds.handlers.push.request;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 *  Wrapper class to allow preprocessing of "pushed" requests
 */
public class PushRequestWrapper extends HttpServletRequestWrapper
{

    /** HTTP servlet request to be wrapped */
    private HttpServletRequest wrappedRequest;

    /**  request body */
    private byte[] body;
    
    /**
     * Default constructor
     * @param request
     */
    public PushRequestWrapper(HttpServletRequest request)
    {
        // Every getter this class does not override answers with the wrapped request's values.
        super(request);
        this.wrappedRequest = request;
    }


    /**
     *  called by the filter before the request is passed on; does nothing
     * @throws ServletException
     */
    public void process() throws ServletException
    {
    }


    
}
