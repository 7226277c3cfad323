package net.rim.shared.command;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A HttpCommand is the interface for commands that respond to 
 * HttpServletRequests.  It allows individual commands 
 * to process requests and individually implement the decoration of responses.
 * If a command is implementing this interface, then it must
 * also be implementing Command.
 *
 */
public interface HttpCommand extends Command
{
  /**
   * Takes the incoming servlet request. Implementations report failure through CommandException or
   * IOException.
   */
  public void processRequest (HttpServletRequest request) 
    throws CommandException, IOException;
  
  /**
   * The method that decorates the response.
   * @param real The real response too decorate.
   * @return The possibly new decorated response.
   * @throws CommandException
   * @throws IOException
   */
  public HttpServletResponse decorateResponse (HttpServletResponse real) 
    throws CommandException, IOException;
  
  /**
   * This is the retrieval-protocol response, separate from the servlet response handled by
   * decorateResponse.
   */
  public HttpResponse getHttpResponse();
}
