package net.rim.shared.command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A Command tied to servlet requests and responses. getResponse reflects only content already
 * mapped.
 */
public interface HTTPCommand extends Command {
	/**
	* Map an HTTP request object
	*/
	public void mapRequest(HttpServletRequest request) throws CommandException;

	/**
	*  Return an HTTP response object
	*/
	public HttpServletResponse mapResponse(HttpServletResponse response) throws CommandException;

	/**
	* return HttpResponse object for previously mapped content 
	*/
	public HttpResponse getResponse();

}
