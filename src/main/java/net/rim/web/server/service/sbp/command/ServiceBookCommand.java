/*
 * Command that carries one service book push. prepare reads the PIN parameter, the notify URL and
 * push id headers and the charset from Content-Type, then parses the body into packets with
 * SBP10Handler. execute hands the command to the SERVICE_BOOK service taken from the application's
 * broker, which reads the data back through the getters, so prepare must run first. A missing
 * service, a null result or a ServiceException2 each becomes a CommandResult with a 500 error
 * instead of an exception; any other exception is rethrown unchanged.
 */
package net.rim.web.server.service.sbp.command;

import java.util.Vector;

import lombok.SneakyThrows;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.command.HttpCommand;

import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.server.service.sbp.SBP10Handler;
import net.rim.web.server.service.sbp.SBPConstants;
import net.rim.web.server.service.sbp.SBPException;
import net.rim.web.server.service.sbp.SBPService;

public class ServiceBookCommand implements HttpCommand, SBPConstants, ProtocolConstants {
    /** pin of the original PPG message */
    private String Pin;
    /** the URL to notify upon completion of push request */
    private String notifyingUrl;

    /** push ID of the request */
    private String pushId;

    /** SBPush message contained in this command */
    private Vector packets;

    /**
     * @see net.rim.shared.command.HttpCommand#prepare(javax.servlet.http.HttpServletRequest)
     */
    @SneakyThrows
    public void prepare(HttpServletRequest req) {
        // The wrapper supplies the parameter lookup and the body content used below.
        HttpRequest request = new HttpRequest(req);

        // get original pin
        this.Pin = request.getParameter("PIN");
        // The charset named in Content-Type is handed to the parser along with the body.
        String charset = ProtocolUtilities.getCharsetValue(req.getHeader("Content-Type"));

        // notification URL and push id
        notifyingUrl = req.getHeader("X-RIM-Push-NotifyURL");
        pushId = req.getHeader("X-RIM-Push-ID");
        // if no push ID is associated with the push request from source
        // generate ourselves, this is what the device is expecting
        if (pushId == null) {
            // The millisecond clock as a decimal string; pushes prepared without an id in the same
            // millisecond get equal ids.
            pushId = Long.toString(System.currentTimeMillis());
        }

        try {
            SBP10Handler handler = new SBP10Handler();
            // process validates and parses the body into the packet Vector that the service later
            // reads through getPackets.
            packets = handler.process(request.getContent(), charset);

            // if service book push xml fails validation
        } catch (JAXBException e) {
            // @SneakyThrows on the method lets CommandException leave prepare even though prepare
            // declares no exceptions.
            throw new CommandException(e);
        } catch (SBPException e) {
            throw new CommandException(e);
        }
    }

    /**
     * @see net.rim.shared.command.HttpCommand#wrap(javax.servlet.http.HttpServletResponse)
     */
    public HttpServletResponse wrap(HttpServletResponse response) {
        return null;
    }

    /**
     * @see net.rim.shared.command.HttpCommand#getHttpResponse()
     */
    public HttpResponse getHttpResponse() {
        return null;
    }

    /**
     * @see net.rim.shared.command.Command#execute()
     */
    public CommandResult execute() throws CommandException {
        // Stays null until a result is built, so the catch below can tell whether it must create
        // one.
        CommandResult result = null;
        try {
            // The cast to SBPService throws ClassCastException if the broker holds another type
            // under this name; that exception is rethrown below, not turned into a result.
            SBPService service = (SBPService)IPProxyServiceApplication.getServiceBroker().acquireService("SERVICE_BOOK");
            if (service != null) {
                // The service object is also used as a CommandProxy, which runs this command and
                // reads its fields through the getters.
                CommandProxy sbPushProxy = (CommandProxy)service;
                result = sbPushProxy.execute(this, false);
                // A null result from the proxy becomes a 500 result with the execution-error text,
                // so this path always returns a non-null result.
                if (result == null) {
                    result = new CommandResult();
                    result.addError(Integer.toString(HttpServletResponse.SC_INTERNAL_SERVER_ERROR), SharedLogger.getResource("SBPUSH_EXECUTION_ERROR"));
                }
            } else {
                // No service was returned: report 500 with the service-unavailable text instead of
                // failing.
                result = new CommandResult();
                result.addError(Integer.toString(HttpServletResponse.SC_INTERNAL_SERVER_ERROR), SharedLogger.getResource("SBPUSH_SERVICE_UNAVAILABLE"));
            }
        } catch (Exception e) {
            // acquireService passes on its ServiceException2 undeclared
            if (!(e instanceof ServiceException2)) {
                // Anything other than ServiceException2, such as a CommandException from the proxy
                // or a ClassCastException from the casts, propagates unchanged; Java's precise
                // rethrow lets this compile because the try body's checked exceptions fit the
                // throws clause.
                throw e;
            }
            // If a result had already been built, the error is added to it rather than replacing
            // it.
            if (result == null) {
                result = new CommandResult();
            }
            // The exception's message becomes the 500 error text; a null message is passed on as
            // null.
            result.addError(Integer.toString(HttpServletResponse.SC_INTERNAL_SERVER_ERROR), e.getMessage());
        }
        return result;
    }

    /**
     * @return Returns the packets.
     */
    public Vector getPackets() {
        return packets;
    }

    /**
     * @return Returns the notifyingUrl.
     */
    public String getNotifyingUrl() {
        return notifyingUrl;
    }

    /**
     * @return Returns the pushId.
     */
    public String getPushId() {
        return pushId;
    }

    /**
     * @return Returns the pin.
     */
    public String getPin() {
        return Pin;
    }
}
