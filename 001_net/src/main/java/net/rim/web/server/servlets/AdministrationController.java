/*
 * Acts as a front controller: each request is mapped to a command name, the command is built by a
 * factory, initialized with the request and executed, and its result is forwarded to a view page.
 * init reads the command and view mappings as properties text held directly in init parameters. It
 * then adds the servlet to a name-sorted list shared through a ServletContext attribute. doGet and
 * doPost follow one path: session check, choice of command name, execution, view lookup, and on
 * any failure a forward to the configured error page.
 */
package net.rim.web.server.servlets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.ippp.platform.service.admin.web.AdminCommand;
import net.rim.ippp.platform.service.admin.web.CommandFactory;
import net.rim.ippp.platform.service.admin.web.PushCancelResult;
import net.rim.ippp.platform.service.admin.web.PropertiesCommandFactory;

public class AdministrationController extends HttpServlet 
                                      implements Comparable {
  
  private static final String CONTENT_TYPE_HTML = "text/html";

  private ServletContext servletContext;
  private String servletName = null;
  private String errorPage = null;
  private String sessionInitCommand = null;
  private String sessionInitForward = null;
  private static final String COMMAND_FACTORY_KEY = "webcommandfactory";
  private static final String ADMIN_CONTROLLERS_ATTRIBUTE = "adminControllers";
  private Properties viewProperties = null;
  private CommandFactory commandFactory = null;
  private String defaultCommand = null;
  private String mountPoint = null;

    
  public AdministrationController() {
    super();
  }
  
  //---------------------------------------------------------------------------
  // public interface
  //---------------------------------------------------------------------------

  public void init(ServletConfig config) throws ServletException {
    servletContext = config.getServletContext();
    servletName = config.getServletName();

    
    // log init
    servletContext.log("AdministrationController ("+servletName+")"+
                       ":init");
                       
    String baseSystemDir = System.getProperty("user.dir");
    servletContext.log(baseSystemDir);
    
  
    // All Servlets MUST read the commands and views properties
    // and register itself on a master list in the servletcontext

    
    // 1. Initialize Parameters
    
    String commandsfile = config.getInitParameter("commands");
    // The commands and views parameter values are parsed as the properties text itself, not as the
    // name of a file to open.
    String viewsfile = config.getInitParameter("views");
    
    this.errorPage = config.getInitParameter("errorPage");    
    this.sessionInitCommand = config.getInitParameter("sessionInitCommand");
    this.sessionInitForward = config.getInitParameter("sessionInitForward");
    this.defaultCommand = config.getInitParameter("defaultCommand");    
    this.mountPoint = config.getInitParameter("mountPoint");    
 
    // Every parameter is required, except that only one of sessionInitCommand and
    // sessionInitForward must be given. doGet relies on this, since it forwards to
    // sessionInitForward whenever sessionInitCommand is null.
    if ( (commandsfile == null) ||
         (this.errorPage == null) ||
         ( (this.sessionInitCommand == null)&&(this.sessionInitForward == null)) ||
         (viewsfile == null) ||
         (this.defaultCommand == null) ||
         (this.mountPoint == null) ||
         (this.servletName == null) )  {
      throw new ServletException();
    }

    // 2. Commands
    
    try {
      Properties props = new Properties();
      props.load(new ByteArrayInputStream(commandsfile.getBytes()));
      this.commandFactory = new PropertiesCommandFactory(props);
    } catch (IOException ie) {
      throw new ServletException(ie.toString());
    }


    // 3. Views
    
    this.viewProperties = new Properties();
    try {
      this.viewProperties.load(new ByteArrayInputStream(viewsfile.getBytes()));
    } catch (IOException ie) {
      throw new ServletException(ie.toString());
    }
    
    // 4. Register this Servlet thru a controllers list in the ServletContext

    List controllers = (List) servletContext.getAttribute(ADMIN_CONTROLLERS_ATTRIBUTE);
    // The first controller to initialize creates the list and later ones reuse it, so every
    // controller in the context ends up in one list.
    if (controllers == null) {
      controllers = new ArrayList();
      servletContext.setAttribute(ADMIN_CONTROLLERS_ATTRIBUTE, controllers);
    }
    controllers.add(this);
    // Sorting after each add keeps the shared list ordered by servlet name through compareTo.
    Collections.sort(controllers);

  }
  
  public String getErrorPage() {
    return this.errorPage;
  }
  
  public String getDefaultCommand() {
    return this.defaultCommand;
  }
  
  public String getName() {
    return this.servletName;
  }
  
  // so this class can be "sorted" in the controllers list
  public int compareTo(Object obj){
    // Orders by servlet name only, so two controllers with the same name compare as equal; passing
    // any object that is not an AdministrationController throws ClassCastException.
    return this.servletName.compareTo(((AdministrationController)obj).getName());
  }
  
  public String getMountPoint() {
    return this.mountPoint;
  }
  
  public String getDefaultPath() {
    // Plain concatenation with no separator added: "/admin/" and "status" give "/admin/status",
    // while "/admin" and "status" give "/adminstatus".
    return this.getMountPoint()+this.getDefaultCommand();
  }
  
  
  // This is the "Central Controller Part".
  // All requests get filtered here.
  
  public void doGet (HttpServletRequest  req,
                     HttpServletResponse rsp)
                     throws ServletException, IOException {
    
    rsp.setContentType(CONTENT_TYPE_HTML);
    
    // Extract command name if present.
    // That could come from the session init command (1st time) or from PathInfo

    String commandName = null;
    AdminCommand command = null;
	  
    HttpSession session = req.getSession();
    
    // Session is initialized?
    
    if (session.getAttribute("initialized") == null) {
      // Until the session carries the initialized attribute, one of two things happens: the
      // request is forwarded to sessionInitForward with the requested URI saved as originalPath,
      // or sessionInitCommand runs in place of whatever path was requested.
      if (this.sessionInitCommand == null) {
        // Forward to the responsible controller for this part.
        
        RequestDispatcher rd = this.servletContext.getRequestDispatcher(this.sessionInitForward);
        req.setAttribute("originalPath", req.getRequestURI());
        
        rd.forward(req, rsp);
        return;
      } else {
        commandName = this.sessionInitCommand;
      }
    } else {
      // substring(1) drops the leading slash of the path info, so "/users" selects command
      // "users". A bare "/" gives an empty name and falls through to the default command.
      String path = ((req.getPathInfo() != null) ? req.getPathInfo().substring(1): null);
      if ((path != null)&&(!path.equals(""))) {
        commandName = path;
      }
    }

    // Always provide a fallback command (this must be set in 
    // the DD init section)
    if ((commandName == null)||(commandName.equals(""))) {
      commandName = this.defaultCommand;
    }

    // Dispatch common objects and process the request
    
    try {
      // The factory result is cast to AdminCommand. A wrong type or any failure in initialize or
      // execute lands in the catch below.
      command = (AdminCommand)
        this.commandFactory.createCommand(commandName);
      
      // Initialize the command with the current request
      command.initialize(this.servletContext, req, rsp);
      PushCancelResult cmdrsp = command.execute();
      
      // Make the command result available to the view
      req.setAttribute("command-result",cmdrsp);
      
      // A null view name means no forward happens and the response stays as the command wrote it.
      // A name missing from the view properties is turned into an error.
      if (cmdrsp.getViewName() != null) {
        String viewLocation = 
          this.viewProperties.getProperty(cmdrsp.getViewName(), "");
          
        if (viewLocation.equals("")) {
          throw new ServletException("Unknown/Invalid view :"+cmdrsp.getViewName());
        }
        RequestDispatcher vd = this.servletContext.getRequestDispatcher(viewLocation);
        vd.forward(req, rsp);
      }

    } catch (Throwable t) {
      // Throwable is caught, so any failure, including the unknown-view error above, is logged
      // with the command name and becomes a forward to the error page.
      servletContext.log("Exception processing command:"+commandName,
                                      t);
      sendErrorRedirect(req, rsp, t);
    }
    return;
  }
  
  public void doPost (HttpServletRequest  req,
                      HttpServletResponse rsp)
                      throws ServletException, IOException {
    // Sets the same content type that doGet sets; POST requests follow the identical command path.
    rsp.setContentType(CONTENT_TYPE_HTML);
    this.doGet(req, rsp);                  
    return;
  }
  
  public void destroy() {
  }
  
  public void sendErrorRedirect(HttpServletRequest request,
                                HttpServletResponse response,
                                Throwable e) throws ServletException, IOException {
    // This is the standard request attribute from which JSP error pages read the exception, so the
    // page named by errorPage can show it. Forwarding needs an uncommitted response; if output was
    // already flushed, forward throws IllegalStateException.
    request.setAttribute("javax.servlet.jsp.jspException", e);
    this.servletContext.getRequestDispatcher(this.errorPage).forward(request, response);
  }  
}
