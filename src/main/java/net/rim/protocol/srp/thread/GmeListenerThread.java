/*
 * Runs a loop that reads packets from a service-to-service input stream opened on "GME" for the
 * SRP protocol and hands each packet to the dispatcher of an SRP session chosen by a UID key. The
 * key is the packet's description, or the configured UID when the description is null or the "bbm"
 * feature is on. Before handing a packet off, the loop can encrypt it through the session's secure
 * channel and rewrite it for version-2 sessions. Per-packet errors are logged and the loop goes
 * on; it ends when the SRP layer reports it is stopping, or when opening the stream throws.
 */
package net.rim.protocol.srp.thread;

import java.io.InterruptedIOException;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.SRPprotocol;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.PacketManager;
import net.rim.protocol.srp.command.DataCommand;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.filterstreames.SrpFilterInputStream;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.shared.service.log.LogService;

public class GmeListenerThread extends Thread {
	
	/**
	 * Stays empty unless loadUid finds SRP.UID; it is also the fallback key for packets without a
	 * description.
	 */
	private String uid = "";

	private SRPprotocol protocol;
	private PipeEnd service;

	public GmeListenerThread(ThreadGroup threadgroup, SRPprotocol srpprotocol) {
		super(threadgroup, "SRPlistOnGMEThread");
		protocol = srpprotocol;
		loadUid();
	}

	public GmeListenerThread(SRPprotocol srpprotocol) {
		super(new LoggingThreadGroup("SRPlistenOnGMEThreadGroup"), "SRPlistenOnGMEThread");
		this.protocol = srpprotocol;
		this.loadUid();
	}
	
	/**
	 * Keeps only the first comma-separated token, so a property of "a,b" gives "a"; a null
	 * property leaves the field unchanged.
	 */
	public void loadUid() {
		String dir = RimPublicProperties.getInstance().getProperty("SRP.UID");
		if (dir != null) {
			StringTokenizer srpuids = new StringTokenizer(dir, ",");
			uid = srpuids.nextToken();
		}
	}

	@Override
	public void run() {
		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STARTED_KEY);
		try {			
			SrpFilterInputStream dispatch = 
					(SrpFilterInputStream) ServiceToServiceFilterInputStream.create(protocol, "GME", 1);
			Object obj = null;
			// The stop check runs before every read, so a packet already read is still routed
			// before the loop exits.
			do if (SRPSession.isLayerStopping()) {
				break;
			}	else 
				try {
					SrpPacket pkt = (SrpPacket) dispatch.readPacket();
					if (pkt != null) {
						Object tmp = null;
						
						// This local shadows the field; the field is read through this.uid.
						String uid;
						if (Features.hasFeature("bbm")) {
							// with the bbm feature the configured UID is always used
							uid = this.uid;
						} else {
							uid = pkt.getDescription() != null ? pkt.getDescription() : this.uid;
						}
						// The lookup signals a miss with the marker string NO_ACT_INST_FOUND
						// rather than null, and such packets are logged and dropped.
						String s = SRPSession.getIdentityByKey(uid);
						if (s.equals("NO_ACT_INST_FOUND")) {
							SrpLogger.log(LogService.LEVEL_ALL, "Active/LastKnownActive/Passive srp instance found for [" + uid + "] is [" + s
									+ "]. No instance found. This should never happen. Log an error and drop the packet");
							SrpLogger.log(LogService.LEVEL_ERROR,
									SrpLogger.getResource("CONNECTION_DOWN_IGNORE_PACKET") + " "
											+ pkt.getDeviceIdentificationString());
						} else {
							SRPSession srpsession = SRPSession.getSession(s);
							// This branch only logs state; the packet is routed the same way
							// whether or not the session is active.
							if (srpsession.getConnectionId() >= 1) {
								SrpLogger.log(LogService.LEVEL_ALL, "Current state of [" + s + "] is [" + srpsession.getState() + "]");
								if (!srpsession.isActive() && srpsession.getCurrentSession() == null) {
									SrpLogger.log(LogService.LEVEL_ALL, "Current state of [" + s + "] is [" + srpsession.getState()
											+ "] and there is no LastKnownActiveConnectionInstance, so send it to standby anyways and let the dispatcher handle it.");
								}
							}
							
							SecureChannel ch = srpsession.getSecureChannel();
							// A tag-3 packet is rebuilt from elements 1 and 2 only, with element
							// 2's data replaced by its encrypted form; other elements of the
							// original packet are not carried over.
							if (ch != null && pkt.getCommand().getTag() == 3) {
								SrpPacket pkt2 = new SrpPacket();
								pkt2.setCommand(pkt.getCommand());
								pkt2.addElement(pkt.getElement(1));
								Element2 elem = pkt.getElement(2);
								elem.setData(ch.encrypt2(elem.getData()));
								pkt2.addElement(elem);
								pkt = pkt2;
							}
							// The session's version is stamped on every routed packet, so the
							// version-2 check below depends on the session and not on the incoming
							// packet.
							pkt.setVersion(srpsession.getVersion());
							if (srpsession.getVersion() == 2 && pkt.getCommand().getTag() == 3) {
								pkt.setCommand(DataCommand.getInstance());
								pkt.setVersion((byte) 2);
								// For push-back packets, two integer elements are appended after
								// conversion, holding 0 and then 15.
								if (pkt.getUsePushBack()) {
									pkt.addElement(new IntegerElement(0));
									pkt.addElement(new IntegerElement(15));
								}
							}
							
							PacketManager sdThread = srpsession.getDispatcher();
							if (sdThread != null) {
								// Tag-36 packets are not sent; only the device identification
								// string is queued as a pending message.
								if (pkt.getCommand().getTag() == 36)
									sdThread.addPendingMessage(pkt.getDeviceIdentificationString());
								else
									sdThread.sendPacket(pkt);
							} else {
								// Without a dispatcher the packet is logged as a connection-down
								// drop.
								SrpLogger.log(LogService.LEVEL_ERROR,
										SrpLogger.getResource("CONNECTION_DOWN_IGNORE_PACKET") + " "
												+ pkt.getDeviceIdentificationString());
							}
						}
					}
					Object tmp = null;
				} catch (InterruptedIOException interruptedioexception) {
					// Clears the interrupt flag so the next pass reads again instead of stopping.
					interrupted();
				} catch (Throwable throwable) {
					SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
				}
			while (true);
		} catch (Throwable throwable1) {
			SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable1);
		}
		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STOPPED_KEY);
	}
}
