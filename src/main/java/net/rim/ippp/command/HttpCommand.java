/*
 * Extends Command2 with servlet hooks: prepare receives the incoming request, decorate receives
 * and returns the outgoing response, and getHttpResponse exposes an HttpResponse.
 */
package net.rim.ippp.command;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

public interface HttpCommand extends Command2 {
    public void prepare(HttpServletRequest request) throws CommandException, IOException;

    public HttpServletResponse decorate(HttpServletResponse response) throws CommandException, IOException;

    public HttpResponse getHttpResponse();
}
