package net.rim.shared.command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A command served over HTTP: prepare reads the incoming request, and replies go through the
 * response returned by wrap.
 */
public interface HttpCommand extends Command {
  
  /**
   * Prepares this command from the incoming HTTP request.
   */
  public void prepare(HttpServletRequest request);
  
  /**
   * Returns the HttpServletResponse to which the command sends reply data and status codes.
   */
  public HttpServletResponse wrap(HttpServletResponse response);
  
  /**
   * Returns the HTTP response resulting from this command.
   */
  public HttpResponse getHttpResponse();
}
