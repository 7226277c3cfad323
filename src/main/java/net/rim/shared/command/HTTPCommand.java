/*
 * Command that reads its input from a servlet request, writes its outcome to a servlet response,
 * and exposes an HttpResponse.
 */
package net.rim.shared.command;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpResponse;

public interface HTTPCommand extends Command
{
    void mapRequest(HttpServletRequest request) throws CommandException, IOException;
    HttpServletResponse mapResponse(HttpServletResponse response) throws CommandException, IOException;
    HttpResponse getResponse();
}
