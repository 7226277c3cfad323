/*
 * Filtering layer that consumes every Pdu type, so none reach the upper listener. Most commands
 * are only logged at debug level; an ERROR Pdu also closes the lower connection.
 */
package net.rim.protocol.im.service.binding.toplayer;

import net.rim.protocol.im.service.header.Pdu;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.shared.service.log.LogService;

public abstract class TopLayerBase extends TopLayerAdapter {
	public boolean visitNull(Pdu pdu) {
		return consume(pdu, "NULL");
	}

	public boolean visitConnect(Pdu pdu) {
		return consume(pdu, "CONNECT");
	}

	public boolean visitReconnect(Pdu pdu) {
		return consume(pdu, "RECONNECT");
	}

	public boolean visitIdle(Pdu pdu) {
		return consume(pdu, "IDLE");
	}

	public boolean visitDisconnect(Pdu pdu) {
		return consume(pdu, "DISCONNECT");
	}

	public boolean visitMessage(Pdu pdu) {
		return consume(pdu, "MESSAGE");
	}

	/**
	 * Consumes the error and closes the connection; the status header is read only when debug
	 * logging is enabled.
	 */
	public boolean visitError(Pdu pdu) {
		if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)){
			MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "Binding.TopLayerConnection", "Filter consumed ERROR response command: ", pdu.getType254Header().getStatus().toString());
		}
		getConnection().close();
		return true;
	}

	public boolean visitUnknown(Pdu pdu) {
		// Unknown commands are logged with their command code in hex, so command 31 logs as
		// UNKNOWN 0x1f.
		return consume(pdu, "UNKNOWN 0x" + Integer.toHexString(pdu.getCommand()));
	}
	
	/**
	 * Always returns true, which makes messageReceived stop before passing the Pdu up.
	 */
	private boolean consume(Pdu pdu, String cmd) {
		if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)){
			MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "Binding.TopLayerConnection", "Filter consumed ", cmd, " command");
		}
		return true;
	}
}
