/*
 * Sends device packets through a single service output built for the shared Yahoo protocol and
 * logs each one sent. ProtocolService registers the instance in YahooSharedData, and QueuesManager
 * gets it from there.
 */
package net.rim.ippp.threads;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.protocol.yahoo.YahooProtocol;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketSender {
	private ServiceOutputFilter sender;
	private ThreadGroup group;
	private YahooProtocol protocol;
	private PaneLogAttribute logAttribute;

	public PacketSender() throws Throwable {
		this.init();
	}

	private void init() throws Throwable {
		this.protocol = YahooSharedData.getProtocol();
		this.sender = ServiceOutputFilter.createOutput(this.protocol,
				"GME", 1);
		this.logAttribute = new PaneLogAttribute();
	}

	private void logPacket(DevicePacket packet) {
		packet.fillLogAttribute(LogKeys.sendingKey, this.logAttribute, 0);
		ProxyLog.log(4, this.logAttribute);
		this.logAttribute.reset();
	}

	/**
	 * Synchronized so concurrent callers do not interleave writes or share the log attribute while
	 * it is in use. When isEncrypted() is true, nothing is written or logged.
	 */
	public synchronized void send(DevicePacket packet) throws IOException {
		if (YahooSharedData.isEncrypted()) {
			return;
		}
		this.sender.write(packet);
		this.logPacket(packet);
	}
}
