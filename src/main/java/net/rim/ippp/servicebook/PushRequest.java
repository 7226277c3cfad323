/*
 * Carries one service book push from an HTTP request to the service book service. prepare reads
 * the target PIN, the notify URL and push ID headers, and decodes the request body through
 * ServiceBookCodec into a vector holding one byte array per service record. execute then hands
 * this object to the service acquired as "SERVICE_BOOK", and the getters expose what prepare
 * stored, so prepare must run before execute for them to hold values.
 */
package net.rim.ippp.servicebook;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.PushConstants;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.PushException;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.ServiceBookCodec;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.ServiceBookService;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandProcessor;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.HttpCommand;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.ProtocolConstants;

/**
 * Service book push command - implements HttpCommand interface
 */
public class PushRequest implements HttpCommand, PushConstants, ProtocolConstants {

	private String pin, notifyUrl, pushId;

	private java.util.Vector responses;

	public PushRequest() {}

	/**
	 * @throws CommandException
	 * @throws IOException
	 */
	public void prepare(HttpServletRequest request) throws CommandException, IOException {
		net.rim.web.retrieval.protocol.HttpRequest r = new net.rim.web.retrieval.protocol.HttpRequest(request);
		
		pin = r.getParameter("PIN");

		// extract charset
		String contentType = request.getHeader("Content-Type");
		// The charset may be null when Content-Type names none; the codec then guesses the
		// encoding from the body bytes.
		String charset = net.rim.web.retrieval.protocol.ProtocolUtilities.getCharsetValue(contentType);

		notifyUrl = request.getHeader("X-RIM-Push-NotifyURL");
		pushId = request.getHeader("X-RIM-Push-ID");
		if (pushId == null) {
			// Without an X-RIM-Push-ID header, the current time in milliseconds, as a decimal
			// string, becomes the push ID.
			pushId = Long.toString(System.currentTimeMillis());
		}

		try {
			ServiceBookCodec sbcodec = new ServiceBookCodec();
			// A null body yields an empty vector rather than an error.
			responses = sbcodec.parse(r.getContent(), charset);
		} catch (JAXBException je) {
			// Both codec failure types are wrapped, so callers of prepare see only
			// CommandException or IOException.
			throw new CommandException(je);
		} catch (PushException pe) {
			throw new CommandException(pe);
		}
	}

	public HttpServletResponse decorate(HttpServletResponse response) throws CommandException, IOException {
		return null;
	}


	public net.rim.web.retrieval.protocol.HttpResponse getHttpResponse() {
		return null;
	}

	public CommandResult execute() throws CommandException {
		CommandResult result = null;
		try {
			ServiceBookService sbs =
				(ServiceBookService)IPProxyServiceApplication.getServiceBroker().acquireService("SERVICE_BOOK");
			if (sbs != null) {
				result = ((CommandProcessor)sbs).process(this, false);
				// A null result from the processor is turned into a status "500" execution error,
				// so execute never returns null on this path.
				if (result == null) {
					result = new CommandResult();
					result.setData(java.lang.Integer.toString(500),SharedLogger.getResource("SBPUSH_EXECUTION_ERROR"));
				}
			} else {
				result = new CommandResult();
				result.setData(java.lang.Integer.toString(500),SharedLogger.getResource("SBPUSH_SERVICE_UNAVAILABLE"));
			}
		} catch (PushServiceException pse) {
			if (result == null) {
				result = new CommandResult();
			}			
			// Any PushServiceException is reported as status "500" carrying its own message.
			result.setData(java.lang.Integer.toString(500),pse.getMessage());
		}
		return result;
	}

	/**
	 * @return java.util.Vector
	 */
	public java.util.Vector getResponses() {
		return  responses;
	}

	/**
	 * @return String - PIN of targeted BB
	 */
	public String getPin() {
		return pin;
	}

	/**
	 * @return String - notification URL (webserver side)
	 */
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * @return String - push ID
	 */
	public String getPushId() {
		return pushId;
	}

}
