/*
 * Keeps one SRP session alive by checking the last-activity time, read through getByteCount, once
 * per ping interval. When the session has been quiet for a full interval, it sends a ping command
 * stamped with a fresh value through the session dispatcher. It closes the transport socket when
 * nothing has arrived within two intervals, or when the activity time is zero after more than one
 * ping. The interval comes from SRP.Ping.time and is never below 60000 ms.
 */
package net.rim.protocol.srp.thread;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.command.PingCommand;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.utility.StampGenerator;
import net.rim.shared.service.log.LogService;

public class PingPacketsThread extends Thread {
	private SRPSession srp;
	private long pingInterval;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

	public PingPacketsThread() {
		super("SRPpingPacketsThread");
	}

	public PingPacketsThread(ThreadGroup threadgroup, SRPSession srp) {
		super(threadgroup, "SRPpingPacketsThread");
		this.srp = srp;
	}

	public PingPacketsThread(SRPSession srp) {
		super("SRPpingPacketsThread");
		this.srp = srp;
	}

	@Override
	public void run() {
		boolean flag = MDSMode.isBES();
		if (flag) {
			Thread.currentThread().setName("SRPpingPacketsThread-" + srp.getIdentity());
		}

		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STARTED_KEY);
		try {
			// A value such as "30000" is raised to 60000, and a non-numeric value also gives
			// 60000.
			pingInterval = Long.parseLong(srp.getProperties().getProperty("SRP.Ping.time", "60000"));
			if (pingInterval < 60000L)
				pingInterval = 60000L;
		} catch (NumberFormatException numberformatexception) {
			pingInterval = 60000L;
		}
		// Counts pings sent since the last timeout; only the zero-activity timeout test uses it.
		int i = 0;
		do {
			if (SRPSession.isLayerStopping() || srp.isStalled())
				break;
			try {
				long lastActivity = srp.getByteCount();
				long now = System.currentTimeMillis();
				// With a 60000 ms interval and last activity at time T, any check after T + 120000
				// times out; with no recorded activity, the third check after two pings times out.
				if (lastActivity != 0L && now > lastActivity + 2L * pingInterval || lastActivity == 0L && i > 1) {
					SrpLogger.log(LogService.LEVEL_ERROR, "SRP PingResponse timed out, last activity time = " + dateFormat.format(new Date(lastActivity)));
					// Zeroing the activity time means the next checks use only the ping counter
					// until a packet arrives.
					srp.setByteCount(0L);
					srp.getTransport().getSocket().close();
					i = 0;
				} else {
					long elapsed = now - lastActivity;
					long remaining = pingInterval - elapsed;
					// When a ping is due in under a second, this sleeps the remainder and
					// recomputes, so the ping is not put off a whole interval; for example, an
					// elapsed time of 59500 sleeps 500 ms and then pings.
					if (remaining > 0L && remaining < 1000L) {
	                    try {
	                        Thread.sleep(remaining);
	                    }
	                    catch (InterruptedException ex) {
	                        this.interrupted();
	                    }
						elapsed = System.currentTimeMillis() - lastActivity;
					}
					if (elapsed >= pingInterval) {
						sendPing();
						i++;
					} else
					if (SrpLogger.isLoggingEnabled(LogService.LEVEL_ALL))
						SrpLogger
								.log(LogService.LEVEL_ALL, "no SRP Ping required, last activity time = " + dateFormat.format(new Date(lastActivity)));
				}
			} catch (Throwable throwable) {
				SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
			}
            try {
                // The thread sleeps a full interval after every check, whether it timed out,
                // pinged or did nothing.
                Thread.sleep(pingInterval);
            }
            catch (InterruptedException ex) {
                this.interrupted();
            }
		} while (true);
		SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogStrings.STOPPED_KEY);
	}

	/**
	 * The ping carries one integer element holding a stamp value and uses the session's version.
	 */
	private void sendPing() throws IOException {
		SrpPacket pkt = new SrpPacket();
		pkt.setVersion(srp.getVersion());
		pkt.setCommand(PingCommand.getInstance());
		IntegerElement integerelement = new IntegerElement();
		integerelement.setIntValue(StampGenerator.getStamp());
		pkt.addElement(integerelement);
        srp.getDispatcher().sendPacket( pkt );
		Object obj = null;
		Object tmp = null;
	}
}
