/*
 * Front-controller servlet. init parses command and view mappings from properties text in init
 * parameters, then registers the instance in a name-sorted list kept in the servlet context. Each
 * request picks a command name: from the session-init settings when the session lacks the
 * "initialized" attribute, else from the path info, else the default. It looks the command up,
 * executes it, stores the result under "command-result", and forwards to the view mapped from the
 * result's name. Any failure is logged and forwarded to the error page with the throwable
 * attached.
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

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandLookup;
import net.rim.shared.command.DefaultCommandLookup;
import net.rim.shared.command.WebCommand;

/**
 * Comparable by servlet name, so the shared controller list can be sorted.
 */
public class AdministrationController extends HttpServlet implements Comparable
{
    private static final String CONTENT_TYPE = "text/html";
    private ServletContext servletContext;
    private String servletName;
    private String errorPage;
    private String sessionInitCommand;
    private String sessionInitForward;
    private static final String WEB_COMMAND_FACTORY = "webcommandfactory";
    private static final String ADMIN_CONTROLLERS_ATTR = "adminControllers";
    private Properties viewMappings;
    private CommandLookup commandFactory;
    private String defaultCommand;
    private String mountPoint;
    
    public AdministrationController() {
        this.servletName = null;
        this.errorPage = null;
        this.sessionInitCommand = null;
        this.sessionInitForward = null;
        this.viewMappings = null;
        this.commandFactory = null;
        this.defaultCommand = null;
        this.mountPoint = null;
    }
    
    @Override
    public void init(final ServletConfig config) throws ServletException {
        this.servletContext = config.getServletContext();
        this.servletName = config.getServletName();
        this.servletContext.log(new StringBuilder().append("AdministrationController (").append(this.servletName).append(")").append(":init").toString());
        final String property = System.getProperty("user.dir");
        this.servletContext.log(property);
        final String initParameter = config.getInitParameter("commands");
        final String initParameter2 = config.getInitParameter("views");
        this.errorPage = config.getInitParameter("errorPage");
        this.sessionInitCommand = config.getInitParameter("sessionInitCommand");
        this.sessionInitForward = config.getInitParameter("sessionInitForward");
        this.defaultCommand = config.getInitParameter("defaultCommand");
        this.mountPoint = config.getInitParameter("mountPoint");
        // Every required parameter must be present, though either sessionInitCommand or
        // sessionInitForward suffices. A missing one fails init with a message-less
        // ServletException.
        if (initParameter == null || this.errorPage == null || (this.sessionInitCommand == null && this.sessionInitForward == null) || initParameter2 == null || this.defaultCommand == null || this.mountPoint == null || this.servletName == null) {
            throw new ServletException();
        }
        final Properties properties = new Properties();
        try {
            // The commands parameter is parsed as properties text, one name=value per line, and
            // handed to the lookup.
            properties.load(new ByteArrayInputStream(initParameter.getBytes()));
            this.commandFactory = new DefaultCommandLookup(properties);
            this.viewMappings = new Properties();
            this.viewMappings.load(new ByteArrayInputStream(initParameter2.getBytes()));
            // The first controller to initialize in a context creates the list; later ones append,
            // and sorting after each add keeps the list in servlet-name order.
            List<AdministrationController> list = (List<AdministrationController>)this.servletContext.getAttribute("adminControllers");
            if (list == null) {
                list = new ArrayList<AdministrationController>();
                this.servletContext.setAttribute("adminControllers", list);
            }
            list.add(this);
            Collections.sort(list);
        }
        catch (IOException ex) {
            throw new ServletException(ex.toString());
        }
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
    
    @Override
    public int compareTo(final Object o) {
        // The argument is cast, so comparing with anything but a controller throws
        // ClassCastException. servletName is non-null because init rejects a null name.
        return this.servletName.compareTo(((AdministrationController)o).getName());
    }
    
    public String getMountPoint() {
        return this.mountPoint;
    }
    
    public String getDefaultPath() {
        // Joined without a separator, so the mount point must carry any trailing slash: "/admin/"
        // plus "status" gives "/admin/status".
        return this.getMountPoint() + this.getDefaultCommand();
    }
    
    public void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        httpServletResponse.setContentType("text/html");
        String substring = null;
        final Object o = null;
        // getSession creates a session if none exists, so a client's first request always lacks
        // the attribute.
        if (httpServletRequest.getSession().getAttribute("initialized") == null) {
            if (this.sessionInitCommand == null) {
                final RequestDispatcher requestDispatcher = this.servletContext.getRequestDispatcher(this.sessionInitForward);
                // The forward is used only when no init command is configured. The requested URI
                // is stored so the forward target can read it.
                httpServletRequest.setAttribute("originalPath", httpServletRequest.getRequestURI());
                requestDispatcher.forward(httpServletRequest, httpServletResponse);
                return;
            }
            substring = this.sessionInitCommand;
        }
        else if (httpServletRequest.getPathInfo() != null) {
            // substring(1) drops the leading slash: "/status" gives "status", and "/" gives "",
            // which falls back to the default command.
            substring = httpServletRequest.getPathInfo().substring(1);
        }
        if (substring == null || substring.equals("")) {
            substring = this.defaultCommand;
        }
        try {
            // An unknown name or a non-WebCommand result throws here and lands in the catch below.
            final WebCommand webCommand = (WebCommand)this.commandFactory.lookupCommandProperty(substring);
            webCommand.initialize(this.servletContext, httpServletRequest, httpServletResponse);
            final CommandData execute = webCommand.execute();
            // The result is stored even when null.
            httpServletRequest.setAttribute("command-result", execute);
            // When the result or its name is null nothing is forwarded, and the response is left
            // as the command left it.
            if (execute != null && execute.getName() != null) {
                // A name with no view mapping yields "", so the ServletException below is thrown
                // and routed to the error page by the catch.
                final String property = this.viewMappings.getProperty(execute.getName(), "");
                if (!property.equals("")) {
                    this.servletContext.getRequestDispatcher(property).forward(httpServletRequest, httpServletResponse);
                    return;
                }
                throw new ServletException("Unknown/Invalid view :" + property);
            }
        }
        catch (Throwable t) {
            // Catching Throwable also covers errors and the ServletException thrown just above.
            this.servletContext.log("Exception processing command:" + substring, t);
            this.sendErrorRedirect(httpServletRequest, httpServletResponse, t);
        }
    }
    
    public void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        httpServletResponse.setContentType("text/html");
        // POST is handled exactly like GET.
        this.doGet(httpServletRequest, httpServletResponse);
    }
    
    public void destroy() {
    }
    
    protected void sendErrorRedirect(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse, final Throwable t) throws ServletException, IOException {
        // The throwable is exposed under the standard JSP exception attribute, so a JSP error page
        // can read it.
        httpServletRequest.setAttribute("javax.servlet.jsp.jspException", t);
        this.servletContext.getRequestDispatcher(this.errorPage).forward(httpServletRequest, httpServletResponse);
    }
}
