/*
 * Answers HTTP posts sent to a bound notification URL. handlePost reads the SOAP action from the
 * Content-Type and answers a connection-event registration with an empty envelope. Any other
 * action has its body decoded by the owner's SoapRequestHandler and passed to the ResultMapper; if
 * the mapper returns a reply, that reply is written back. Decoding and replying each wait at most
 * 20 seconds, and any failure is reported to the mapper's onFailure and answered with HTTP 500.
 * GET is refused with 403.
 */
package net.rim.protocol.im.service.http.inbound;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.msp30.connection.ResultMapper;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.web.server.service.notification.NotificationListener;
import net.rim.shared.service.log.LogService;

/**
 * Handles an incoming HTTP Post request and responds to Notifications
 * 
 */
final class NotificationRequestHandler implements NotificationListener
{
    final NotificationBinder owner;
    private final ResultMapper handler;

    NotificationRequestHandler(NotificationBinder owner, ResultMapper handler)
    {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void handlePost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try
        {
            final String contentType = request.getContentType();
            String action = owner.soapHandler.parseActionAttribute(contentType);

            if (action == null)
            {
                // Malformed request
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                if (MspLogger.isEnabled(LogService.LEVEL_DEBUG))
                {
                    MspLogger.log(LogService.LEVEL_DEBUG, "MSP30 - received a malformed notification. Missing action param in " + contentType);
                }
                return;
            }

            // Registration events are answered directly, without reading the body or calling the
            // mapper.
            if (action.equals("http://schemas.live.com/mws/2006/10/proxy/ConnectionEventRegistration"))
            {
                // Responds with an empty but valid SOAP envelope
                byte[] body = ("<s:Envelope \t" + 
                               "xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">" +
                               "<s:Header />" + 
                               "<s:Body />" + 
                               "</s:Envelope>").getBytes("utf-8");
                response.setContentType("application/soap+xml; charset=utf-8");
                // The length is the byte count of the UTF-8 encoding, which is what the stream
                // receives.
                response.setContentLength(body.length);
                response.getOutputStream().write(body);
                return;
            }

            // Blocks the servlet thread up to 20 seconds for the decoded message; a timeout throws
            // TimeoutException, which the generic catch below turns into a 500.
            Fault fault = (Fault)owner.soapHandler.decodeByContentType(request.getContentType(), request).get(20L, TimeUnit.SECONDS);

            if (fault == null)
                throw new Exception("Message has no content");

            // The mapper decides whether a reply is sent: a null return writes nothing further
            // here. A non-null result must be a BindingLayer, or the cast fails into the 500 path.
            Object object = handler.map(fault);

            if (object != null)
            {
                BindingLayer layer = (BindingLayer)object;
                owner.soapHandler.respond(layer, response).get(20L, TimeUnit.SECONDS);
            }
        }
        catch (ExecutionException e)
        {
            // Unwraps the ExecutionException so the mapper sees the decoding or writing failure
            // itself rather than the wrapper.
            handler.onFailure(e.getCause());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        catch (Exception e)
        {
            handler.onFailure(e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @Override
    public void handleGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "GET not supported");
    }
}
