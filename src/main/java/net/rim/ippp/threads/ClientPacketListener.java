/*
 * Runs a thread that takes device packets from a service input built for the shared Yahoo protocol
 * and records statistics for each one, logging it first when a session is active. The constructor
 * must succeed before start(), because run() reads from the queue the constructor creates. The
 * loop keeps going while YahooSharedData.isRunning() returns false.
 */
package net.rim.ippp.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ClientPacketListener extends Thread {
	private ServiceInputFilter queue;
	private PaneLogAttribute logAttribute;

	public ClientPacketListener(ThreadGroup group, String name)
			throws Exception {
		super(group, name);
		ProxyLog.log(3, "Yahoo: "
				+ ProxyLog.localize("RECV_QUEUE_LIMIT")
				+ YahooSharedData.ioWaitMillis);
		// Any Throwable from creating the input or the log attribute is rethrown as a plain
		// Exception that carries only its toString() text.
		try {
			this.queue = ServiceInputFilter.createInput(
					YahooSharedData.getProtocol(), "GME", 1);
			this.initLogAttribute();
			return;
		} catch (Throwable ex79) {
			throw new Exception(ex79.toString());
		}
	}

	private void initLogAttribute() throws Throwable {
		this.logAttribute = new PaneLogAttribute();
	}

	private void logIncoming(DevicePacket packet) {
		packet.fillLogAttribute(LogKeys.receivedFromDevice,
				this.logAttribute, 0);
		ProxyLog.log(4, this.logAttribute);
		// Resetting after each log lets the one attribute object be reused for the next packet.
		this.logAttribute.reset();
	}

	private void logOutgoing(DevicePacket packet) {
		packet.fillLogAttribute(LogKeys.refused, this.logAttribute, 0);
		ProxyLog.log(4, this.logAttribute);
		this.logAttribute.reset();
	}

	public void run() {
		ProxyLog.log(4, this.getName(), LogKeys.startedKey);
		DevicePacket packet = null;
		StringBuffer buffer = new StringBuffer();
		while (!YahooSharedData.isRunning()) {
			try {
				packet = (DevicePacket) this.queue.read();
				if (YahooSharedData.isSessionActive()) {
					this.logIncoming(packet);
				}
				packet.recordStatistics();
			} catch (InterruptedIOException ex116) {
				this.interrupt();
			} catch (Throwable e) {
				ProxyLog.log(1, e);
			}
		}
		ProxyLog.log(4, this.getName(), LogKeys.stoppedKey);
	}
}
