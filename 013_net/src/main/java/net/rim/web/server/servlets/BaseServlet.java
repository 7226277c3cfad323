/*
 * Gives servlets a shared base that loads the process-wide RimPublicProperties when the container
 * starts the servlet, and a helper for reporting a failure as a plain-text 500 response. Both init
 * overloads fetch the same singleton and swallow any failure, so properties is null whenever the
 * lookup threw. Subclasses must check for that before use. They call writePlainTextError only
 * while the response is still uncommitted, because it resets whatever was buffered.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 *  Base servlet. 
 */
public abstract class BaseServlet extends HttpServlet
{
    /**
     * Stays null if RimPublicProperties.getInstance() throws during either init overload.
     */
    protected RimPublicProperties properties = null;
    
    /** Content type. */
    protected static final String CONTENT_TYPE_HTML  = "text/html";
    
    private String servletLabel;
    
    /**
     * Constructs a new <code>BaseServlet</code>.
     */
    public BaseServlet()
    {
    }
    
    
    /**
     * Loads reference to rim public properties.
     * @see net.rim.application.ipproxyservice.RimPublicProperties
     */
    public void init() throws ServletException
    {
        super.init();
        try
        {
            // Any Throwable, including Errors raised while the singleton initialises, is caught so
            // that servlet start-up never fails here.
            properties = RimPublicProperties.getInstance();
        }
        catch (Throwable e)
        {
            // Ignore.
        }
    }
    
    /* @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig) */
    public void init(ServletConfig servletConfig) throws ServletException
    {
        // GenericServlet.init(ServletConfig) stores the config and then calls init(), so the
        // no-argument override above also runs and performs the same lookup.
        super.init(servletConfig);
        try
        {
            properties = RimPublicProperties.getInstance();
        }
        catch (Throwable e)
        {
            // Ignore.
        }
    }
    
    /**
     * Utility method that clears the buffer of any response data, sets the
     * internal server error status and plain text content type, and writes
     * the specified error text to the response.
     * User should ensure that the <code>error</code> argument is not null.
     *
     * @param response the servlet response object for the current request
     * @param error the error text
     */
    protected void writePlainTextError (HttpServletResponse response, String error) 
                                            throws IOException
    {
        // reset() clears the buffered body, headers and status, and throws IllegalStateException
        // if the response is already committed.
        response.reset();
        response.setContentType("text/plain");
        int errorToSend = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        response.setStatus (errorToSend);
        PrintWriter writer = response.getWriter();
        // A null error throws NullPointerException here, after the status and content type are
        // already set.
        writer.println (error.trim());
        // Closing the writer ends the body, so callers cannot append anything after the message.
        writer.close();
    }
}
