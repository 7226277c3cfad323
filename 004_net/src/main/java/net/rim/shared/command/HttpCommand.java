package net.rim.shared.command;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * HttpCommand is an extension to the Command interface for commands
 * driven by HTTP servlet requests.
 */
public interface HttpCommand extends Command {

	/**
	 * Execute a command using HttpServletRequest.
	 *
	 * @param request The HttpServletRequest object containing the request
	 * parameters.
	 * @exception CommandException
	 * @exception IOException
	 */
	void handleRequest(HttpServletRequest request)
			throws CommandException, IOException;

	/**
	 * Wraps the HttpServletResponse.
	 *
	 * @param response The HttpServletResponse to be wrapped.
	 * @return The wrapped HttpServletResponse.
	 * @exception CommandException
	 * @exception IOException
	 */
	HttpServletResponse wrapResponse(HttpServletResponse response)
			throws CommandException, IOException;

	/**
	 * Builds a HttpResponse.
	 *
	 * @return The HttpResponse.
	 */
	HttpResponse buildResponse();
}
