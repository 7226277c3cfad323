/*
 * Sends GME messages out of the service over a "GME" output channel built from the registry's SRPH
 * protocol. When registry logging is on, it logs each sent message through one reused
 * PaneLogAttribute. ConnectionRegistry.setProtocol must run before construction because init reads
 * it, and construction failures propagate to the caller.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.protocol.srph.SRPHprotocol;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * OutboundDispatcher is responsible for sending GME messages to the MDS
 * container.
 * <p>
 * GME service should use this class to send GME messages outside of the
 * service.
 */
public class OutboundDispatcher {

	private ServiceOutputFilter channel;
	private ThreadGroup group;
	private SRPHprotocol protocol;
	private boolean running;

	/**
	 * Reused for every logged message and reset after each one, so entries do not pile up.
	 */
	private PaneLogAttribute logAttribute;

	/**
	 * Constructor.
	 */
	public OutboundDispatcher() throws Throwable {
			// Do initialization.
			init();
	}

	/**
	 * Initialize OutboundDispatcher: open the output channel and the log
	 * attribute.
	 */
	private void init() throws Throwable {
			protocol = ConnectionRegistry.getProtocol();
			channel = ServiceOutputFilter.createOutput(protocol, "GME", 1);
			logAttribute = new PaneLogAttribute();
	}

	/**
	 * Log sent GME message.
	 * 
	 * @param m
	 *            message to be logged.
	 */
	private void logMessage(GmeMessage m) {
		logAttribute.append(LogTags.eventKey, LogTags.sendingKey);
		m.describeTo(logAttribute);

		LogHelper.logAttribute(4, logAttribute);
		// Clears the appended entries so the next message's log starts empty.
		logAttribute.reset();
	}

	/**
	 * Write the message to the output channel.
	 * 
	 * @param m
	 *            message to be sent.
	 */
	public synchronized void send(GmeMessage m) throws IOException {
			// The method is synchronized, so concurrent callers do not interleave writes and only
			// one message at a time uses the shared log attribute.
			channel.write(m);
			// Logging happens only after the write returns, so a write that throws is never
			// logged.
			if (ConnectionRegistry.isLogging()) {
				logMessage(m);
			}
	}
}
