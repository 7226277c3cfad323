/*
 * A controller servlet that maps the request path to a named command, runs it, and forwards to the
 * view page configured for the command's result target. The command and view tables arrive as
 * properties text in init parameters. Each initialized instance also registers itself in a
 * servlet-context list kept sorted by servlet name. A session not yet marked initialized is first
 * sent to a forward page or to a fixed init command. Any failure while running a command or
 * resolving its view is forwarded to the configured error page with the exception attached.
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

import net.rim.ippp.command.WebCommand;
import net.rim.ippp.command.CommandFactory;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.DefaultCommandFactory;

public class AdministrationController extends HttpServlet
    implements Comparable
{
    private static final String contentType = "text/html";
    private ServletContext servletContext;
    private String servletName = null;
    private String errorPage = null;
    private String sessionInitCommand = null;
    private String sessionInitForward = null;
    private static final String webCommandFactoryAttribute = "webcommandfactory";
    private static final String adminControllersAttribute = "adminControllers";
    private Properties viewProperties = null;
    private CommandFactory commandFactory = null;
    private String defaultCommand = null;
    private String mountPoint = null;

    public AdministrationController()
    {
    }

    @Override
    public void init(ServletConfig config)
        throws ServletException
    {
        servletContext = config.getServletContext();
        servletName = config.getServletName();
        servletContext.log("AdministrationController (" + servletName + ")" + ":init");
        String path = System.getProperty("user.dir");
        servletContext.log(path);
        String commandData = config.getInitParameter("commands");
        String viewData = config.getInitParameter("views");
        errorPage = config.getInitParameter("errorPage");
        sessionInitCommand = config.getInitParameter("sessionInitCommand");
        sessionInitForward = config.getInitParameter("sessionInitForward");
        defaultCommand = config.getInitParameter("defaultCommand");
        mountPoint = config.getInitParameter("mountPoint");
        // All of these init parameters are required, except that only one of sessionInitCommand
        // and sessionInitForward needs to be set; a missing one fails init with a ServletException
        // that carries no message.
        if ((commandData == null) || (errorPage == null) || ((sessionInitCommand == null) && (sessionInitForward == null)) || (viewData == null) || (defaultCommand == null) || (mountPoint == null) || (servletName == null))
        {
            throw new ServletException();
        }
        Properties commandProperties = new Properties();
        try
        {
            // Both tables are parsed with Properties.load after conversion through the platform
            // default charset; an IOException from either load becomes a ServletException.
            commandProperties.load(new ByteArrayInputStream(commandData.getBytes()));
            commandFactory = new DefaultCommandFactory(commandProperties);
            viewProperties = new Properties();
            viewProperties.load(new ByteArrayInputStream(viewData.getBytes()));
            // The list is shared by every controller in the web application under
            // "adminControllers"; sorting after each add keeps it ordered by servlet name through
            // compareTo.
            List controllers = (List) servletContext.getAttribute("adminControllers");
            if (controllers == null)
            {
                controllers = new ArrayList();
                servletContext.setAttribute("adminControllers", controllers);
            }
            controllers.add(this);
            Collections.sort(controllers);
        }
        catch (IOException ioex)
        {
            throw new ServletException(ioex.toString());
        }
    }

    public String getErrorPage()
    {
        return errorPage;
    }

    public String getDefaultCommand()
    {
        return defaultCommand;
    }

    public String getName()
    {
        return servletName;
    }

    public int compareTo(Object o)
    {
        // Orders by servlet name only; the argument must be an AdministrationController or a
        // ClassCastException results.
        return servletName.compareTo(((AdministrationController) o).getName());
    }

    public String getMountPoint()
    {
        return mountPoint;
    }

    public String getDefaultPath()
    {
        // Plain concatenation, so the mount point must carry any separator itself; e.g. "/admin/"
        // plus "status" gives "/admin/status".
        return getMountPoint() + getDefaultCommand();
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        res.setContentType("text/html");
        String commandName = null;
        CommandResult result = null;
        // getSession creates a session if none exists, so requests take this branch until
        // something stores "initialized" in the session.
        if (req.getSession().getAttribute("initialized") == null)
        {
            if (sessionInitCommand == null)
            {
                // The forward target receives the requested URI as the "originalPath" request
                // attribute.
                RequestDispatcher rd = servletContext.getRequestDispatcher(sessionInitForward);
                req.setAttribute("originalPath", req.getRequestURI());
                rd.forward(req, res);
                return;
            }
            commandName = sessionInitCommand;
        }
        else
        {
            if (req.getPathInfo() != null)
            {
                // Path info "/status" becomes the command "status"; a bare "/" gives "", which,
                // like missing path info, falls back to defaultCommand.
                commandName = req.getPathInfo().substring(1);
            }
        }
        if ((commandName == null) || (commandName.equals("")))
        {
            commandName = defaultCommand;
        }
        try
        {
            WebCommand command = (WebCommand) commandFactory.createConfiguredCommand(commandName);
            command.initialize(servletContext, req, res);
            result = command.execute();
            // The result is exposed to the view under "command-result"; a null target leaves the
            // response as the command wrote it, with no forward.
            req.setAttribute("command-result", result);
            if (result.getTarget() != null)
            {
                String basicView = viewProperties.getProperty(result.getTarget(), "");
                if (basicView.equals(""))
                {
                    // Thrown inside the try, so the catch below takes it and it reaches the error
                    // page rather than the container.
                    throw new ServletException("Unknown/Invalid view :" + result.getTarget());
                }
                RequestDispatcher rd = servletContext.getRequestDispatcher(basicView);
                rd.forward(req, res);
            }
        }
        catch (Throwable t)
        {
            // Because Throwable is caught, every failure, including Errors and the unknown-view
            // case, goes to errorPage; only a failure while forwarding to the error page itself
            // propagates out of doGet.
            servletContext.log("Exception processing command:" + commandName, t);
            sendErrorRedirect(req, res, t);
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        res.setContentType("text/html");
        doGet(req, res);
    }

    public void destroy()
    {
    }

    public void sendErrorRedirect(HttpServletRequest request, HttpServletResponse response, Throwable throwable)
        throws ServletException, IOException
    {
        // Sets the standard JSP error attribute so a JSP error page can read the throwable as its
        // exception.
        request.setAttribute("javax.servlet.jsp.jspException", throwable);
        RequestDispatcher rd = servletContext.getRequestDispatcher(errorPage);
        rd.forward(request, response);
    }
}
