/*
 * Answers GET and POST with a small HTML page showing the proxy's version string, build date and
 * build number, as a check that the servlets are running.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.Version;

/**
 * Status Servlet that does basic check and shows that Servlets are up and running.
 */
public class StatusServlet extends BaseServlet 
{
  public void init(ServletConfig config) throws ServletException 
  {
    super.init(config); // initialize RimPublicProperties
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException
  {
    // set the return type
    response.setContentType(HTML_CONTENT_TYPE);
    // Status 200 is set before getWriter is called, so the page is always sent as a success.
    response.setStatus(HttpServletResponse.SC_OK);
    
    PrintWriter out = response.getWriter();

    // Send front page
    out.println("<html>");
    out.println("<head>");
    out.println("<title>IP Proxy</title>");
    out.println("</head>");
    out.println("<body>");

    out.println("IP Proxy<p>");
    out.println("Version: " + Version.getVersionString() + "<p>");
    out.println("Build Date: " + Version.getBuildDate() + "<p>");
    out.println("Build Number: " + Version.getBuildNumber() + "<p>");

    out.println("</body>");
    out.println("</html>");

    // Closing the writer ends the response body.
    out.close();
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) 
  throws IOException, ServletException
  {
    // POST returns the same status page as GET.
    doGet(request,response);
  }
}
