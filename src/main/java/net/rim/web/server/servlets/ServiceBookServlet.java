/*
 * Accepts a service book push as a POST with a PIN query parameter and an XML body. It answers 411
 * when the content length is unknown, or 400 with a URL syntax hint when PIN is missing. Otherwise
 * it hands the request to a new ServiceBookCommand through genericRequest, which logs the request
 * and then runs the command's prepare, execute and wrap in that order. Any CommandException
 * becomes a 400 whose message repeats the logged text.
 */
package net.rim.web.server.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.HttpCommand;
import net.rim.web.server.service.sbp.command.ServiceBookCommand;

/**
 * Servlet that handles service book push requests.
 */
public class ServiceBookServlet extends BaseServlet
{
	/**
	 * Class serial UID.
	 */
	private static final long serialVersionUID = 5313810779371040716L;

	/**
	 * The URL syntax hint.
	 */
	private static final String urlSyntaxHint =
		"http://host:port/servicebook?PIN=x with XML as POST body";

	/**
	 * Generic request handler.  Takes an HttpCommand and attempts to handle a client request.
	 *
	 * @param request The request to handle.
	 * @param response The response to write.
	 * @param httpCommand   The command/action to be performed.
	 */
	private void genericRequest(HttpServletRequest request, HttpServletResponse response, HttpCommand httpCommand)
		throws IOException
	{
		// The query string is logged as the push target; when absent it is appended as the text
		// null.
		String from = request.getQueryString();
			
		// Use string buffer so we can use a single log statement
		StringBuilder qs = new StringBuilder();
		
		try
		{
			// Log the request
			qs.append(SharedLogger.getResource("SBPUSH_ACTION"))
			    .append(' ')
			    .append(request.getMethod())
			    .append(' ')
                .append(SharedLogger.getResource("REQUEST_FROM"))
                .append(" [");
            
			String srcUser = request.getRemoteUser();
			// The PUSH_UNKNOWN resource stands in when the container reports no remote user.
			qs.append(srcUser != null ? srcUser : SharedLogger.getResource("PUSH_UNKNOWN"));
			qs.append("] ");
			qs.append(SharedLogger.getResource("PUSH_TO"))
			    .append(" [")
			    .append(from)
			    .append("]");			
			
			SharedLogger.log(LogService.LEVEL_DEBUG, qs.toString());

			// Process the command
			httpCommand.prepare(request);
			// prepare must run before execute and wrap last; a CommandException from prepare or
			// execute skips wrap, so the error below is the only output.
			httpCommand.execute();
			httpCommand.wrap(response);
		}
		catch (CommandException e)
		{
			// The error text is appended to the builder that already holds the request
			// description, so both the log entry and the 400 reason carry the method, user and
			// query.
			qs.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"))
			    .append(' ')
			    .append(e.getMessage());
			
			SharedLogger.log(LogService.LEVEL_DEBUG, qs.toString());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, qs.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		request.getInputStream();

		// The content length is required
		if (request.getContentLength() == -1)
			response.sendError(HttpServletResponse.SC_LENGTH_REQUIRED);

		// PIN has to be in the URL
		else if (request.getParameter("PIN") == null)
		    invalidSyntax(request, response);

		// Handle ServiceBook Push request
        else
        {
			// A new command is made for each request, so no command state is shared between
			// requests.
			genericRequest(request, response, new ServiceBookCommand());
		}
	}

	
    /**
     * Logs the malformed request and sends the URL syntax hint to the client.
     * @param request   the HttpServletRequest object.
     * @param response  the HttpServletResponse object.
     */
    private void invalidSyntax(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
    	// The full URL with its query is logged, while the client receives only the syntax hint.
    	StringBuilder usage = new StringBuilder();
    	usage.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"))
    	    .append(' ')
    	    .append(request.getRequestURL());
    	
    	String query = request.getQueryString();
    	if (query != null)
    		usage.append('?').append(query);
 
    	SharedLogger.log(LogService.LEVEL_DEBUG, usage.toString());	
    	
    	usage = new StringBuilder();
    	usage.append(SharedLogger.getResource("SBPUSH_URL_SYNTAX"))
    	    .append(' ')
    	    .append(urlSyntaxHint);

    	response.sendError(HttpServletResponse.SC_BAD_REQUEST, usage.toString());	
	}
}
