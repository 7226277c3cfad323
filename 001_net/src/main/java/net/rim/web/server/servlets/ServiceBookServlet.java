/*
 * Answers GET and POST requests by building a service book push operation and running it. GET
 * chooses a configuration profile from the CID parameter, and POST always uses a posted profile
 * but first requires a Content-Length and a PIN parameter. Both go through genericRequest, which
 * logs the request, runs parseRequest, execute and createResponse in that order, and turns a
 * PushException into a 400. Bad syntax is logged and answered with a 400 that carries the URL
 * syntax text.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.impl.core.http.admin.config.service.browser.BrowserConfig;
import net.rim.ippp.impl.core.http.admin.config.service.browser.ConfigServletBase;
import net.rim.ippp.core.impl.mds.server.services.servicebook.profiles.IpppConfig;
import net.rim.ippp.core.impl.mds.server.services.servicebook.profiles.OtaKeyGenConfig;
import net.rim.ippp.core.impl.mds.server.services.servicebook.profiles.PostedProfile;
import net.rim.ippp.core.impl.mds.server.services.servicebook.profiles.SmpConfig;
import net.rim.ippp.core.impl.common.operations.PushException;
import net.rim.ippp.core.impl.common.operations.PushOperation;
import net.rim.shared.SharedLogger;

/**
 * This servlet generates Service Book pushes for a device.
 * 
 * GET The URL should be structured as follows:
 * <code>http://<b>&lt;host&gt;:&lt;port&gt;</b>/<b>servlets/servicebook</b>?CID=<b>[IPPP|BrowserConfig|SMP|OTAKEYGEN]</b></code> A
 * missing or unknown CID parameter is rejected as invalid syntax.
 * 
 * The following is the CID values currently defined for use:
 * <UL>
 * <LI>IPPP - Generates Auto Config XML push for IPPP</LI>
 * <LI>BrowserConfig - Generates Browser Config Push</LI>
 * <LI>SMP - Generates Software Management Push</LI>
 * <LI>OTAKEYGEN - Generates OTA key generation push</LI>
 * </UL>
 * <br>
 * POST The POST must set the Content-Length header and include the PIN
 * parameter.
 */
public class ServiceBookServlet extends BaseServlet
{

    /**
     * The log line is built before the push runs so that, on failure, the error text is added to
     * the same buffer. A GET with query "CID=IPPP" and no remote user logs the SBPUSH_ACTION text,
     * "GET", the REQUEST_FROM text, "[" plus the PUSH_UNKNOWN text plus "]", then the PUSH_TO text
     * and "[CID=IPPP]".
     */
    private void genericRequest(HttpServletRequest request, HttpServletResponse response, PushOperation pushOperation)
            throws IOException, ServletException
    {
        String query = request.getQueryString();
        StringBuffer b = new StringBuffer();
        try
        {
            b.append(SharedLogger.getResource("SBPUSH_ACTION"));
            b.append(' ');
            b.append(request.getMethod());
            b.append(' ');
            b.append(SharedLogger.getResource("REQUEST_FROM"));
            b.append(" [");
            String remoteUser = request.getRemoteUser();
            if (remoteUser == null)
            {
                remoteUser = SharedLogger.getResource("PUSH_UNKNOWN");
            }
            b.append(remoteUser);
            b.append("] ");
            b.append(SharedLogger.getResource("PUSH_TO"));
            b.append(" [");
            b.append(query);
            b.append("]");

            // Log the push being sent
            SharedLogger.log(4, b.toString());

            // Now call the implementation of the push for generating the
            // associated push. Then create the response.
            pushOperation.parseRequest(request);
            // The operation must parse the request before it executes, and execute before it
            // builds the response, because each step relies on state set by the one before.
            pushOperation.execute();
            response = pushOperation.createResponse(response);
        }
        catch (PushException e)
        {
            b.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"));
            b.append(' ');
            b.append(e.getMessage());
            SharedLogger.log(4, b.toString());
            // The 400 message repeats the whole log line, including the failure text and the
            // exception message.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, b.toString());
        }
    }

    /**
     * The main entry point which is called when a post method occurs
     * 
     * @param request
     *            The push request
     * @param response
     *            The servlet response
     * @exception IOException
     * @exception ServletException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {

        request.getInputStream();

        // Check for the content length and the content.
        if (request.getContentLength() == -1)
        {
            // Every post must include a content-length header
            response.sendError(HttpServletResponse.SC_LENGTH_REQUIRED);
            return;
        }
        // A POST without a PIN parameter gets the syntax error; otherwise it is handled as a
        // posted profile.
        if (request.getParameter("PIN") == null)
        {
            invalidSyntax(request, response);
        }
        else
        {
            genericRequest(request, response, new PostedProfile());
        }
    }

    /**
     * The main entry point which is called when a get method occurs
     * 
     * @param request
     *            The push request
     * @param response
     *            The servlet response
     * @exception IOException
     * @exception ServletException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            // The encoding must be set before the first getParameter call to affect how CID is
            // decoded; if UTF-8 is rejected, the container's default is used.
            request.setCharacterEncoding("UTF-8");
        }
        catch (UnsupportedEncodingException ignore)
        {
            // Ignore the exception.
        }

        String pushType = request.getParameter("CID");
        if (pushType == null)
        {
            invalidSyntax(request, response);
            return;
        }
        else
        {

            ConfigServletBase profile = null;

            // Figure out the CID
            if (pushType.equalsIgnoreCase("IPPP"))
            {
                profile = new IpppConfig();
            }
            else if (pushType.equals("BrowserConfig"))
            {
                profile = new BrowserConfig();
            }
            else if (pushType.equals("SMP"))
            {
                profile = new SmpConfig();
            }
            else if (pushType.equals("OTAKEYGEN"))
            {
                profile = new OtaKeyGenConfig();
            }
            else
            {
                invalidSyntax(request, response);
                return;
            }

            // All four profiles share ConfigServletBase, so one generic path runs any of them as a
            // push operation.
            genericRequest(request, response, profile);
        }
    }

    /**
     * Logs the full request URL with its query, then sends a 400 whose message is the
     * SBPUSH_URL_SYNTAX text followed by ConfigServletBase.URL_SYNTAX.
     */
    private void invalidSyntax(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        StringBuffer b = new StringBuffer();

        b.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"));
        b.append(' ');
        b.append(request.getRequestURL());
        String query = request.getQueryString();
        if (query != null)
        {
            b.append('?');
            b.append(query);
        }
        SharedLogger.log(4, b.toString());
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, (SharedLogger.getResource("SBPUSH_URL_SYNTAX")) + ' '
                + ConfigServletBase.URL_SYNTAX);
    }
}
