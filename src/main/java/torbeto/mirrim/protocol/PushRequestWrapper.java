package torbeto.mirrim.protocol;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * This class wraps an HTTP servlet request.
 *
 */
public class PushRequestWrapper extends HttpServletRequestWrapper
{
    private byte[] cachedBody;
    private HttpServletRequest wrappedRequest;

    /**
     * Check of the wrapped request; currently does nothing.
     * @exception ServletException declared for implementations that check.
     */
    public void checkRequest()
        throws ServletException
    {
    }
    
  
    /*
     * Constructor that sets up the wrapper for use.
     * @param givenRequest The servlet request to be wrapped.
     */
    public PushRequestWrapper(HttpServletRequest givenRequest)
    {
        // The superclass keeps the request and forwards the servlet methods to it.
        super(givenRequest);
        
        // A second reference to the same request, held alongside the superclass one.
        wrappedRequest = givenRequest;
    } 
}
