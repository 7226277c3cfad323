/*
 * Reads delivery status reports from a pipe input, each a pair of an Integer tag followed by a
 * Byte status. For statuses 1 to 8 it acknowledges the tag with the shared QueueManager and logs
 * the status name when a session is active. The pipe end is fetched in the constructor, and the
 * dispatcher must be set in YahooSharedData before run() starts.
 */
package net.rim.ippp.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.queue.QueueManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DatagramStatusListener extends Thread {
	private PipeEnd statusHandler;
	/**
	 * Indexed by status minus one, so status 2 maps to "REFUSED" and status 8 to "FAILED".
	 */
	private String[] statusNames = { "DELIVERED", "REFUSED", "CANCELLED",
			"EXPIRED", "ILLEGAL", "UNREGISTRED", "UNUSED", "FAILED",
			"SUBMMITED" };
	private PaneLogAttribute logAttribute;

	public DatagramStatusListener() {
		this.init();
	}

	public DatagramStatusListener(ThreadGroup group, String name) {
		super(group, name);
		this.init();
	}

	private void init() {
		this.statusHandler = YahooSharedData.getProtocol().b("GME",
				"DatagramStatus");
		// The log attribute is created here if a session is active, otherwise on first use.
		if (YahooSharedData.isSessionActive()) {
			this.logAttribute = new PaneLogAttribute();
		}
	}

	private void logStatus(int tag, int status) {
		if (this.logAttribute == null) {
			this.logAttribute = new PaneLogAttribute();
		}
		this.logAttribute.append(LogKeys.eventKey, LogKeys.notificationKey);
		this.logAttribute.append(LogKeys.tag, tag);
		this.logAttribute
				.append(LogKeys.statusKey, this.statusNames[status - 1]);
		ProxyLog.log(4, this.logAttribute);
		this.logAttribute.reset();
	}

	public void run() {
		ProxyLog.log(4, this.getName(), LogKeys.startedKey);
		PipedInput input = this.statusHandler.getInput();
		QueueManager packetQueue = YahooSharedData.getDispatcher();
		Object number = null;
		Object status = null;
		while (!YahooSharedData.isRunning()) {
			try {
				// The two reads must stay in this order, since each report is a tag followed by
				// its status. A value of the wrong type fails the cast below and is logged by the
				// Throwable handler.
				number = input.read();
				status = input.read();
				int num = (Integer) number;
				byte value = (Byte) status;
				switch (value) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					packetQueue.acknowledge(num);
					if (YahooSharedData.isSessionActive()) {
						this.logStatus(num, value);
					}
					break;
				default:
					ProxyLog.log((new StringBuilder(
							String.valueOf(ProxyLog
									.localize("INVALID_PACKET_STATUS"))))
							.append(" ").append(num).append(" ").append(value)
							.toString());
				}
			} catch (InterruptedIOException ex90) {
				this.interrupt();
			} catch (Throwable e) {
				// number and status are not cleared between passes, so this message shows the last
				// values read, which may belong to an earlier report.
				if (null != number && null != status) {
					ProxyLog.log("Exception processing packet: "
							+ number.toString() + " status: "
							+ status.toString());
				}
				ProxyLog.log(1, e);
			}
		}
		ProxyLog.log(4, this.getName(), LogKeys.stoppedKey);
	}
}
