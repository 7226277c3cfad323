/*
 * Receives packets for one SRP session and runs each valid packet's command against that session.
 * Each read stores the current time through setByteCount, which PingPacketsThread later reads
 * through getByteCount to decide on pings and timeouts. While the session is not active, only
 * PING_RESPONSE and CONFIG commands are processed, and other commands are logged and dropped. In
 * BES mode, the thread renames itself with the session identity and reports to HealthMonitor at
 * start and on each CONFIG packet. The loop ends on interrupt, layer stop, a stalled session or an
 * interrupted read; other read or processing errors close the transport socket.
 */
package net.rim.protocol.srp.thread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashSet;
import java.util.Set;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.io.SrpInputStream;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class PacketsReceiverThread extends Thread {
	/**
	 * Status values are 1-based: the name is statusNames[value - 1], so 2 gives REFUSED.
	 */
	private String[] statusNames = { "DELIVERED", "REFUSED", "CANCELLED", "EXPIRED", "ILLEGAL", "UNREGISTRED",
			"NOT_ROUTABLE", "FAILED", "SERVICE_BLOCKED" };
	/**
	 * Set once at the start of run; logPacket puts it at the front of every debug line.
	 */
	private String logPrefix = "";
	private SrpInputStream reader;
	private SRPSession srp;
	/**
	 * Commands allowed while the session is in standby, matched by command name.
	 */
	private static Set standbyCommands = new HashSet();
	static {
		standbyCommands.add("PING_RESPONSE");
		standbyCommands.add("CONFIG");
	}

	public PacketsReceiverThread(ThreadGroup threadgroup, SRPSession srpsession) {
		super(threadgroup, "SRPPacketsReceiverThread");
		this.srp = srpsession;
		initialize();
	}

	public PacketsReceiverThread(SRPSession srpsession) {
		super("SRPPacketsReceiverThread");
		this.srp = srpsession;
		initialize();
	}

	private void initialize() {
		reader = srp.getCallback();
	}

	/**
	 * Builds a debug line only when debug logging is on, so the element casts below run only then.
	 */
	private void logPacket(SrpPacket srppacket) {
		if (!SrpLogger.isLoggingEnabled(LogService.LEVEL_DEBUG))
			return;
		PaneLogAttribute paneLogAttribute = new PaneLogAttribute(logPrefix);
		// Masking with 0xff prints the version byte as 0 to 255 instead of a negative number.
		paneLogAttribute.appendInt(LogStrings.VERSION_KEY, srppacket.getVersion() & 0xff);
		paneLogAttribute.appendPair(LogStrings.command, srppacket.getCommand().getName());
		if (srppacket.hasPushBackTag()) {
			ByteArrayElement bytearrayelement = (ByteArrayElement) srppacket.getElement(1);
			if (bytearrayelement != null) {
				String s = new String(bytearrayelement.getData());
				paneLogAttribute.appendPair(LogStrings.address, s);
			}
		} else {
			Element2 element = srppacket.getElement(1);
			// Element 1 is logged only when its tag is 73, and it is then read as an integer
			// element.
			if (element.getTag() == 73)
				paneLogAttribute.appendInt(LogStrings.tag, ((IntegerElement) element).getIntValue().intValue());
		}
		paneLogAttribute.appendLong(LogStrings.size, srppacket.getDataLength());
		if (srppacket.getCommand().getTag() == 4) {
			IntegerElement integerelement = (IntegerElement) srppacket.getElement(2);
			int statusValue = integerelement.getIntValue().intValue();
			String statusName;
			// The bounds test sends values outside 1 to 9 to their number; for example, 9 gives
			// SERVICE_BLOCKED and 10 gives "10".
			if (statusValue >= 1 && statusValue <= statusNames.length) {
				statusName = statusNames[statusValue - 1];
			} else {
				statusName = String.valueOf(statusValue);
			}
			paneLogAttribute.appendPair(LogStrings.STATUS_KEY, statusName);
		}
		SrpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
	}

	@Override
	public void run() {
		Object obj = null;
		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STARTED_KEY);
		HealthMonitor monitor = null;
		boolean flag = MDSMode.isBES();
		if (flag) {
			Thread.currentThread().setName("SRPPacketsReceiverThread-" + srp.getIdentity());
			monitor = HealthMonitor.getInstance();
			monitor.connect("SRP_RECEIVER_THREAD_RUNNING", 0, 1);
			// A failed initial health report is ignored so the receiver still starts.
			try {
				monitor.deliver(srp, true);
			} catch (Exception exception) {
			}
		}
		StringBuilder sbuilder = new StringBuilder(128);
		sbuilder.append(LogStrings.logPrefix).append(", ").append(LogStrings.srpId).append(" = ")
				.append(srp.getUserName()).append("[").append(srp.getHostAddress()).append(":")
				.append(srp.getPeerName()).append("], ").append(LogStrings.direction).append(" = ")
				.append(LogStrings.received);
		logPrefix = sbuilder.toString();
		for (;;) {
			if (isInterrupted())
				break;
			if (SRPSession.isLayerStopping())
				break;
			if (srp.isStalled())
				break;
			try {
				Object tmp = null;
				SrpPacket pkt = reader.readMessage();
				pkt.setDescription(srp.getUserName());
				// The time is stored before the validity check, so invalid packets also count as
				// activity for the ping thread.
				srp.setByteCount(System.currentTimeMillis());
				if (pkt.isValid()) {
					if (SRPSession.isFeatureEnabled())
						logPacket(pkt);
					if (flag && pkt.getCommand().getName().equals("CONFIG")) {
						monitor.deliver(srp, true);
					}
					// Locks this thread object around command dispatch, so any code that also
					// synchronizes on it waits for the command to finish.
					synchronized (this) {
						if (srp.isActive()) {
							pkt.getCommand().process(srp);
						} else {
							String s = pkt.getCommand().getName();
							if (standbyCommands.contains(s)) {
								pkt.getCommand().process(srp);
							} else {
								SrpLogger.log(LogService.LEVEL_WARN, "SRP Command [" + s + "] not allowed when srp session is in STANDBY mode");
							}
						}
					}
				} else {
					StatisticsLogger.increment("SRPInvalidPackets");
				}
			} catch (InterruptedIOException interruptedioexception) {
				// an interrupted read ends the receiver loop
				break;
			} catch (Throwable throwable) {
				// Errors raised while the session is stalled are dropped silently; otherwise the
				// error is logged, counted as an invalid packet, and the socket is closed, with
				// close failures ignored.
				if (!srp.isStalled()) {
					SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
					StatisticsLogger.increment("SRPInvalidPackets");
                    try {
                        srp.getTransport().getSocket().close();
                    }
                    catch (IOException exception) {}
				}
			}
		}

		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STOPPED_KEY);
	}
}
