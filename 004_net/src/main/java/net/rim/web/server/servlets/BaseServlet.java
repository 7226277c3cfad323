/*
 * Gives the proxy's servlets a shared base. Both init variants fetch the RimPublicProperties
 * singleton into a protected field, and writePlainError discards any buffered output and sends a
 * plain-text 500 response.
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
 * Base class for all servlets in the web proxy.
 */
public abstract class BaseServlet extends HttpServlet {

  // HTTP content type
  protected static final String htmlContentType = "text/html";

  private String lastError;
  
  /**
   * Stays null if RimPublicProperties.getInstance throws during init, so subclasses must check it
   * before use.
   */
  protected RimPublicProperties properties = null;
  
  public void init() throws ServletException {
    super.init();
    try {
      properties = RimPublicProperties.getInstance();
    } catch(Throwable e) {
      /* properties stay unset */
    }   
  }

  /**
   * The container calls this overload, so it sets the properties field the same way as the
   * no-argument init.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    try {
      properties = RimPublicProperties.getInstance();
    } catch(Throwable e) {
      /* properties stay unset */
    }    
  } 

  // Outputs an error response in 'text/plain' format
  protected void writePlainError(HttpServletResponse response, String errorText) throws IOException {
    // Reset output stream
    response.reset();
    // Send error message
    response.setContentType("text/plain");
    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    
    PrintWriter out = response.getWriter();
    
    // errorText must not be null, because trim is called on it; surrounding whitespace is dropped
    // before the text is written.
    out.println(errorText.trim());
    out.close();
  }
}
