/*
 * Base class for the servlets here. Both init overloads load the shared RimPublicProperties
 * instance into the public properties field, swallowing any failure, so properties stays null when
 * loading fails. A helper replaces any pending response with a plain-text 500 that carries an
 * error code.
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
 * Abstract class from which all servlets should extend.  It
 * contains some methods common to all servlets.
 */

public abstract class BaseServlet extends HttpServlet {
    //--------------------------------------------------------------------------
    // static attributes
    //--------------------------------------------------------------------------

    public static final String CONTENT_TYPE_HTML = "text/html";

    //--------------------------------------------------------------------------
    // private attributes
    //--------------------------------------------------------------------------

    private String text;

    //--------------------------------------------------------------------------
    // public attributes
    //--------------------------------------------------------------------------
  
    public RimPublicProperties properties = null;

    //--------------------------------------------------------------------------
    // public methods
    //--------------------------------------------------------------------------

    /*
     * @param errorCode is an error code.
     * This method will accept the error code, and write
     * it to the servlet response output stream.
     */

    public void mapInternalServerErrorToDeviceResponse(
        HttpServletResponse rsp, String errorCode) throws IOException {
      // reset discards buffered headers and body so that only the error code is sent. It throws
      // IllegalStateException if the response is already committed.
      rsp.reset();
      rsp.setContentType("text/plain");
      rsp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      PrintWriter out = rsp.getWriter();
      // The code is trimmed and followed by a line separator, so " E42 " is written as "E42" plus
      // a newline.
      out.println(errorCode.trim());
      //writes the error code to the www response
      out.close();
    }  
  
    public void init() throws ServletException {
        super.init();
        try {
	    this.properties = RimPublicProperties.getInstance();
        }
        catch (Throwable t) {
        }
    
    }
    
  public void init(ServletConfig config) throws ServletException {
    // GenericServlet.init(ServletConfig) stores the config and then calls the no-argument init,
    // which already loads properties; the load below repeats it.
    super.init(config);
        
    try {
	    this.properties = RimPublicProperties.getInstance();
    }
    catch (Throwable t) {
    }
    
  }
}
